/*
 * Seek bar listener for one question's audio. While the user drags, it stops the shared progress
 * timer; on release, it seeks the player to the chosen percentage and starts a fresh 20 ms timer.
 * Both steps apply only when this listener's file is the one playing.
 */
package com.zenbevex.views

import android.widget.SeekBar

import java.util.Timer

class QuestionAudioSeekListener(private val activity: Orbit14QnAnswerActivity, private val fileUrl: String, private val holder: Orbit14QnAnswerActivity.QnListAdapter.ViewHolder) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // The === check compares references, so an equal but distinct string does not match.
        if (activity.playingFilePath === fileUrl) {
            activity.timer?.cancel()
            activity.timer = null
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (activity.playingFilePath === fileUrl) {
            // For example, progress 40 on a 50000 ms track seeks to 20000 ms.
            val progress = seekBar.progress
            // the seek bar position is a percentage of the track duration
            activity.mediaPlayer?.seekTo((activity.mediaPlayer?.duration ?: 0) * progress / 100)
            // Cancelling first means only one timer ever updates the bar.
            activity.timer?.cancel()
            activity.timer = null
            val timer = Timer()
            timer.scheduleAtFixedRate(QuestionSeekTimerTask(activity, holder), 0, 20)
            activity.timer = timer
        }
    }
}
