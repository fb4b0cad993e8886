/*
 * Timer task that keeps a question's audio seek bar in step with the activity's media player,
 * posting progress to the main thread and cancelling the shared timer once the player is gone.
 */
package com.zenbevex.views

import android.os.Handler
import android.os.Looper

import java.util.TimerTask

class AudioSliderSyncTaskA(private val activity: Orbit14QnAnswerActivity, private val holder: Orbit14QnAnswerActivity.QnListAdapter.ViewHolder) : TimerTask() {
    override fun run() {
        if (activity.mediaPlayer == null) {
            activity.timer?.cancel()
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                // Multiplying before dividing keeps integer precision: 3000 ms of 12000 ms gives
                // 300000 / 12000 = 25, not 0.
                holder.audioSeekbar_question.progress = 100 * (activity.mediaPlayer?.currentPosition ?: 0) / (activity.mediaPlayer?.duration ?: 1)
            }
        }
    }
}
