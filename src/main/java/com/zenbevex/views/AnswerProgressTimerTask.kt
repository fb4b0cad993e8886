/*
 * Runs on a Timer thread, copying the shared media player's position onto the answer seek bar and
 * cancelling the activity's timer once the player is null.
 */
package com.zenbevex.views

import android.os.Handler
import android.os.Looper
import com.zenbevex.views.Orbit14QnAnswerActivity.QnListAdapter
import java.util.TimerTask

class AnswerProgressTimerTask internal constructor(
    private val activity: Orbit14QnAnswerActivity,
    private val holder: QnListAdapter.ViewHolder
) : TimerTask() {

    override fun run() {
        if (activity.mediaPlayer === null) {
            activity.timer?.cancel()
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                // Multiplying before dividing keeps integer precision, so 15000 ms of a 60000 ms
                // track gives 25.
                holder.audioSeekbar_answer.progress =
                    100 * (activity.mediaPlayer?.currentPosition ?: 0) / (activity.mediaPlayer?.duration
                        ?: 1)
            }
        }
    }
}
