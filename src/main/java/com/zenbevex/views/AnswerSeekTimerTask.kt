/*
 * Driven every 20 ms by the timer that AnswerSeekBarListener starts after a seek, it posts the
 * answer bar's percentage to the main looper and cancels the shared timer when the player is null.
 */
package com.zenbevex.views

import android.os.Handler
import android.os.Looper
import com.zenbevex.views.Orbit14QnAnswerActivity.QnListAdapter
import java.util.TimerTask

class AnswerSeekTimerTask internal constructor(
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
                    100 * (activity.mediaPlayer?.currentPosition
                        ?: 0) / (activity.mediaPlayer?.duration ?: 1)
            }
        }
    }
}
