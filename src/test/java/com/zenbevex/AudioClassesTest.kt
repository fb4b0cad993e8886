/*
 * Checks that the Mathematics audio class screen lists the subject's recordings in order and that
 * tapping one starts a MediaPlayer on that recording's URL.
 */
package com.zenbevex

import android.media.MediaPlayer
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioClassesTest : AppTest() {
    @Test
    fun theSubjectsAudioClassesAreListedAndATapPlaysOne() {
        val audio = firstSubject(logIn("student", "student123"), R.id.gotoAudioClassButton)
        assertEquals("Mathematics", audio.findViewById<TextView>(R.id.subjectTV).text.toString())
        val list = audio.findViewById<RecyclerView>(R.id.audioClassRecyclerView)
        waitFor("the audio classes") { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("Number systems explained", "Polynomials by ear"),
            (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.titleTV).text.toString() })

        val source = DataSource.toDataSource("https://learning-app.example/files/audio/polynomials.wav")
        // ShadowMediaPlayer only plays sources it has been told about; MediaInfo gives this one a
        // 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, MediaInfo(1000, 0))
        var player: MediaPlayer? = null
        // Captures the player the app creates, since the test has no other handle on it.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        row(list, 1).performClick()
        waitFor("the audio class to play") { player?.isPlaying == true }
        // The player's source must be exactly the tapped row's URL.
        assertEquals(source, shadowOf(player).dataSource)
    }
}
