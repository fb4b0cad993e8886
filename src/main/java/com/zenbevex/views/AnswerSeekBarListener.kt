/*
 * Lets the user drag an answer row's seek bar to move the shared media player, but only when that
 * row's fileUrl is the file being played. A touch stops the shared progress timer so its updates
 * don't fight the drag, and the release seeks and then starts a fresh timer.
 */
package com.zenbevex.views

import android.widget.SeekBar
import com.zenbevex.views.Orbit14QnAnswerActivity.QnListAdapter
import java.util.Timer

class AnswerSeekBarListener internal constructor(
    private val activity: Orbit14QnAnswerActivity,
    private val fileUrl: String?,
    private val holder: QnListAdapter.ViewHolder
) : SeekBar.OnSeekBarChangeListener {

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // === compares references, so this only acts when playingFilePath is the very same String
        // object as fileUrl.
        if (activity.playingFilePath === fileUrl) {
            activity.timer?.cancel()
            activity.timer = null
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (activity.playingFilePath === fileUrl) {
            val progress = seekBar.progress
            // Progress is taken as a percentage of duration, so 25 on a 60000 ms track seeks to
            // 60000*25/100 = 15000 ms.
            activity.mediaPlayer?.seekTo((activity.mediaPlayer?.duration
                ?: 0) * progress / 100)
            activity.timer?.cancel()
            activity.timer = null
            // The new AnswerSeekTimerTask runs at once and then every 20 ms.
            activity.timer = Timer().apply {
                scheduleAtFixedRate(
                    AnswerSeekTimerTask(activity, holder),
                    0, 20
                )
            }
        }
    }
}
