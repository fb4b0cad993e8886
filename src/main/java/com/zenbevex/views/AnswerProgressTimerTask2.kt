/*
 * Each run posts an answer seek bar update to the main looper, because a Timer thread must not
 * touch views, and cancels the activity's shared timer once its media player is null.
 */
package com.zenbevex.views

import android.os.Handler
import android.os.Looper
import com.zenbevex.views.Orbit14QnAnswerActivity.QnListAdapter
import java.util.TimerTask

class AnswerProgressTimerTask2 internal constructor(
    private val activity: Orbit14QnAnswerActivity,
    private val holder: QnListAdapter.ViewHolder
) : TimerTask() {

    override fun run() {
        if (activity.mediaPlayer === null) {
            activity.timer?.cancel()
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                holder.audioSeekbar_answer.progress =
                    (100 * (activity.mediaPlayer?.currentPosition
                        ?: 0)) / (activity.mediaPlayer?.duration ?: 1)
            }
        }
    }
}
