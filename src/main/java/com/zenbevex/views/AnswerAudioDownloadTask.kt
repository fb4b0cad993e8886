/*
 * Downloads one answer's audio into a local file for a list row, then reveals that row's answer
 * player. onPreExecute shows the answer progress bar and onPostExecute hides it. doInBackground
 * streams the remote file into audioFileAns, then posts to the main looper to show the play/pause
 * view and have the activity's adapter load the saved audio into the holder. The row is fixed when
 * the task is built, so the URL stays tied to the row the holder showed then.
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

class AnswerAudioDownloadTask internal constructor(
    private val holder: QnListAdapter.ViewHolder,
    private val activity: Orbit14QnAnswerActivity,
    private val audioFileAns: File
) : AsyncTaskCoroutine<Void?, Void?>() {
    // Read when the task is made, on the main thread, while the holder is bound to its row.
    private val ansUrl = activity.qnAnswerList[holder.adapterPosition].ans_url

    override fun onPreExecute() {
        super.onPreExecute()
        holder.progressBar_answer.visibility = View.VISIBLE
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        holder.progressBar_answer.visibility = View.GONE
    }

    override fun doInBackground(vararg params: Void?): Void? {
        try {
            val url = URL("https://audio-server.example/" + ansUrl)
            val inputStream: InputStream = DataInputStream(url.openStream())

            // Copy the answer audio into the local file, then show the player
            inputStream.use {
                val outputStream: OutputStream = FileOutputStream(
                    audioFileAns
                )
                outputStream.use {
                    val buffer = ByteArray(1024)
                    var len: Int
                    // read returns -1 at end of stream, which ends the loop, and each chunk is
                    // written with its real length, so a 2500-byte file is written as 1024, 1024
                    // and 452 bytes.
                    while (inputStream.read(buffer).also { len = it } > 0) {
                        outputStream.write(buffer, 0, len)
                    }
                }
            }
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                holder.play_pause_view_answer.setVisibility(View.VISIBLE)
                activity.QnListAdapter().loadAudioAnswer(activity, holder)
            }
        } catch (e: FileNotFoundException) {
            // On failure the answer player stays hidden, and the partial audioFileAns is deleted.
            e.printStackTrace()
            audioFileAns.delete()
        } catch (e: IOException) {
            e.printStackTrace()
            audioFileAns.delete()
        }

        return null
    }
}
