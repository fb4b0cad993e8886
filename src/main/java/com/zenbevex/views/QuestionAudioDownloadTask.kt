/*
 * Downloads one question's audio into a local file for a list row, then reveals that row's
 * question player. onPreExecute shows the question progress bar and onPostExecute hides it.
 * doInBackground streams the remote file into audioFileQn, then posts to the main looper to show
 * the play/pause view and have the activity's adapter load the saved audio into the holder.
 */
package com.zenbevex.views

import android.os.Handler
import android.os.Looper
import android.view.View
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.views.Orbit14QnAnswerActivity.QnListAdapter
import java.io.DataInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL

class QuestionAudioDownloadTask internal constructor(
    private val holder: QnListAdapter.ViewHolder,
    private val activity: Orbit14QnAnswerActivity,
    private val position: Int,
    private val audioFileQn: File
) : AsyncTaskCoroutine<Void?, Void?>() {

    override fun onPreExecute() {
        super.onPreExecute()
        holder.progressBar_question.visibility = View.VISIBLE


    }


    override fun onPostExecute(param: Void?) {

        super.onPostExecute(param)
        holder.progressBar_question.visibility = View.GONE
    }

    override fun doInBackground(vararg params: Void?): Void? {
        try {
            // The row comes from the position passed in, and qn_url is read from
            // activity.qnAnswerList here in doInBackground rather than when the task is built.
            val url = URL("https://audio-server.example/" + activity.qnAnswerList[position].qn_url)
            val inputStream: InputStream = DataInputStream(url.openStream())

            // Copy the question audio into the local file, then show the player
            inputStream.use {
                val outputStream: OutputStream = FileOutputStream(
                    audioFileQn
                )
                outputStream.use {
                    val buffer = ByteArray(1024)
                    var len: Int
                    while (inputStream.read(buffer).also { len = it } > 0) {
                        outputStream.write(buffer, 0, len)
                    }
                }
            }
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                holder.play_pause_view_question.setVisibility(View.VISIBLE)
                activity.QnListAdapter().loadAudioQuestion(activity, holder)
            }
        } catch (e: FileNotFoundException) {
            // On failure the player is never shown, and the partial audioFileQn is deleted.
            e.printStackTrace()
            audioFileQn.delete()
        } catch (e: IOException) {
            e.printStackTrace()
            audioFileQn.delete()
        }

        return null
    }

}
