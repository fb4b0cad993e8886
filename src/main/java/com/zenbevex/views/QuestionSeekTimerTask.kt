/*
 * Periodically copies the shared media player's progress onto a row's question seek bar as a
 * percentage, and cancels the shared timer when no player exists.
 */
package com.zenbevex.views

import android.os.Handler
import android.os.Looper
import com.zenbevex.views.Orbit14QnAnswerActivity.QnListAdapter
import java.util.TimerTask

class QuestionSeekTimerTask internal constructor(
    private val activity: Orbit14QnAnswerActivity,
    private val holder: QnListAdapter.ViewHolder
) : TimerTask() {

    override fun run() {
        if (activity.mediaPlayer === null) {
            activity.timer?.cancel()
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.post {

                // If the player is gone by the time this post runs, the fallbacks give 0 / 1 and
                // the bar is set to 0.
                holder.audioSeekbar_question.progress =
                    (100 * (activity.mediaPlayer?.currentPosition
                        ?: 0)) / (activity.mediaPlayer?.duration ?: 1)
            }
        }
    }
}
