/*
 * Exercises the questions-and-answers screen for one video. It covers typed questions with their
 * confirmation dialogs, recorded questions uploaded as audio, and playback of question and answer
 * audio with their seek bars. It also covers paging the list 30 at a time. Questions are also
 * posted directly with JsonParser to build long lists. Reflection reaches two private fields, the
 * recording file and the play-pause icon's state. Each test logs in first because the requests
 * carry the stored token.
 */
package com.zenbevex

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ohoussein.playpause.PlayPauseView
import com.zenbevex.utils.JsonParser
import com.zenbevex.views.Orbit14QnAnswerActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuestionsTest : AppTest() {
    /** The student's questions on the first video, as the player's questions button opens them. */
    private fun questions(): Orbit14QnAnswerActivity {
        logIn("student", "student123")
        // The screen is started with "video_id" 1, the same id that ask posts to, so the posted
        // questions appear in this list.
        val qa = start(Orbit14QnAnswerActivity::class.java, Intent(app, Orbit14QnAnswerActivity::class.java).putExtra("video_id", "1"))
        waitFor("the questions") { list(qa).adapter!!.itemCount > 0 }
        return qa
    }

    private fun list(qa: Orbit14QnAnswerActivity) = qa.findViewById<RecyclerView>(R.id.recyclerViewQnAnswer)

    private fun question(qa: Orbit14QnAnswerActivity, pos: Int) =
        row(list(qa), pos).findViewById<TextView>(R.id.textView_question).text.toString()

    /**
     * Sends one synthetic MotionEvent at (10, 10), with down time and event time both now; the mic
     * answers to down and up events, not to clicks.
     */
    private fun touch(v: View, action: Int) {
        val now = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 10f, 0))
    }

    @Test
    fun anEmptyQuestionIsRefusedAndATypedOneIsConfirmedSentAndShown() {
        val qa = questions()
        // The student starts with two questions on this video.
        assertEquals(2, list(qa).adapter!!.itemCount)
        qa.findViewById<Button>(R.id.submitButton).performClick()
        // An empty question gets an alert, and the list is left as it was.
        alert().apply { assertEquals(app.getString(R.string.please_enter_your_question), message()) }.ok()

        qa.findViewById<EditText>(R.id.qnEditText).setText("What is a surd?")
        qa.findViewById<Button>(R.id.submitButton).performClick()
        // Sending takes a confirm dialog and then a success dialog. After these, the list reloads
        // with the new question last and the field is cleared.
        alert().apply { assertEquals(app.getString(R.string.are_you_sure), message()) }.ok()
        alert().apply { assertEquals(app.getString(R.string.question_submitted), message()) }.ok()
        waitFor("the reload") { list(qa).adapter!!.itemCount == 3 }
        assertEquals("What is a surd?", question(qa, 2))
        assertEquals("", qa.findViewById<EditText>(R.id.qnEditText).text.toString())
    }

    @Test
    fun aRecordedQuestionIsUploadedAndShown() {
        val qa = questions()
        val mic = qa.findViewById<View>(R.id.imageViewAudio)
        touch(mic, MotionEvent.ACTION_DOWN) // the first touch checks the permissions
        touch(mic, MotionEvent.ACTION_UP)
        touch(mic, MotionEvent.ACTION_DOWN)
        // MediaRecorder writes nothing under Robolectric: the test speaks into the file being recorded.
        val recording = Orbit14QnAnswerActivity::class.java.getDeclaredField("mAudioFile").apply { isAccessible = true }.get(qa) as File
        // This is 2000 bytes of a repeating pattern, known in advance, so the upload can be
        // compared byte for byte.
        val sound = ByteArray(2000) { (it % 251).toByte() }
        recording.writeBytes(sound)
        Thread.sleep(1100) // held for over a second (the app times it by the wall clock)
        touch(mic, MotionEvent.ACTION_UP)
        alert().apply { assertEquals(app.getString(R.string.sure_to_upload_recording), message()) }.ok()
        alert().apply { assertEquals(app.getString(R.string.question_submitted), message()) }.ok()

        waitFor("the reload") { list(qa).adapter!!.itemCount == 3 }
        assertEquals(View.VISIBLE, row(list(qa), 2).findViewById<View>(R.id.questionLayout).visibility)
        // The new third question's qn_url is fetched and must hold exactly the bytes written
        // above.
        assertArrayEquals(sound, URL(qa.qnAnswerList[2].qn_url).readBytes())
    }

    @Test
    fun aQuestionsAndItsAnswersAudioAreDownloadedAndPlayed() {
        // As on Android 13 and later, where the legacy storage permissions are never granted.
        shadowOf(app as Application).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val qa = questions()
        // Downloaded audio goes under audio in the external cache directory; the player's data
        // source must match these paths.
        val audio = File(qa.externalCacheDir, "audio")
        for (name in listOf("question-1.wav", "answer-1.wav"))
            // ShadowMediaPlayer plays only sources it has MediaInfo for. Each source here gets a
            // duration of 1000 ms and a preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(File(audio, name).path)), MediaInfo(1000, 0))
        val row = row(list(qa), 1)

        row.findViewById<View>(R.id.play_pause_view_question).performClick()
        // mediaPlayer is set only once the question's file has been downloaded.
        waitFor("the question's audio") { qa.mediaPlayer != null }
        // A RIFF header shows that a WAV file was saved.
        assertTrue(File(audio, "question-1.wav").readText(Charsets.ISO_8859_1).startsWith("RIFF"))
        assertPlays(qa, "question-1.wav")
        val icon = row.findViewById<PlayPauseView>(R.id.play_pause_view_question)
        icon.performClick() // pause
        // When paused, the icon shows play; showsPlay reads the icon's private isPlay flag.
        assertTrue(showsPlay(icon))
        icon.performClick() // play on
        assertTrue(qa.mediaPlayer!!.isPlaying)
        assertFalse(showsPlay(icon))

        // Tapping the question opens its answer section.
        row.findViewById<View>(R.id.questionLayout).performClick()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.answerLayout).visibility)
        val questionPlayer = qa.mediaPlayer
        row.findViewById<View>(R.id.play_pause_view_answer).performClick()
        // A new player replaces the question's player, and the identity check tells the two apart.
        waitFor("the answer's audio") { qa.mediaPlayer != null && qa.mediaPlayer !== questionPlayer }
        assertTrue(File(audio, "answer-1.wav").readText(Charsets.ISO_8859_1).startsWith("RIFF"))
        assertPlays(qa, "answer-1.wav")
        // Only the answer's seek bar follows the answer now.
        val questionBar = row.findViewById<SeekBar>(R.id.audioSeekbar_question)
        val answerBar = row.findViewById<SeekBar>(R.id.audioSeekbar_answer)
        // The question bar's value is sampled after a short pause. The main looper then runs 300
        // ms of posted updates, which should move only the answer bar to at least 30. The question
        // bar must still hold its sampled value afterwards.
        Thread.sleep(100)
        val questionAt = questionBar.progress
        // idleFor advances the paused main looper's clock, so delayed seek-bar updates run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        waitFor("the answer's seek bar") { answerBar.progress >= 30 }
        Thread.sleep(100)
        assertEquals(questionAt, questionBar.progress)
        // Once the answer has played to its end, its seek bar can still be dragged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The app drops its player when playback completes, so null marks the end.
        waitFor("the answer's end") { qa.mediaPlayer == null }
        // Calling the listener directly stands in for a drag; the test passes if this does not
        // throw while there is no player.
        shadowOf(answerBar).onSeekBarChangeListener.onStopTrackingTouch(answerBar)
    }

    private fun showsPlay(icon: PlayPauseView) =
        PlayPauseView::class.java.getDeclaredField("isPlay").apply { isAccessible = true }.getBoolean(icon)

    /**
     * On a device the MEDIA_PREPARED event of MediaPlayer.create reaches the listener the app sets
     * after create returns; ShadowMediaPlayer calls the listener inside create, so the test delivers it.
     */
    private fun assertPlays(qa: Orbit14QnAnswerActivity, file: String) {
        val player = shadowOf(qa.mediaPlayer)
        // Equal data sources prove that the file in the cache directory was the one played.
        assertEquals(DataSource.toDataSource(app, Uri.parse(File(File(qa.externalCacheDir, "audio"), file).path)), player.dataSource)
        player.invokePreparedListener()
        assertTrue(qa.mediaPlayer!!.isPlaying)
    }

    /**
     * Posts a question straight to submit_question with the stored token and video 1, bypassing
     * the screen, to lengthen the list.
     */
    private fun ask(q: String) = JsonParser().makeHttpRequest("https://app.example/api/student/submit_question", "POST",
        mapOf("user_id" to "1", "token" to prefs().getString("orbit_prefs_student_token", "")!!, "video_id" to "1", "question" to q))

    @Test
    fun aFailedPageIsAskedForAgain() {
        logIn("student", "student123")
        (1..29).forEach { ask("Question $it") }
        val qa = start(Orbit14QnAnswerActivity::class.java, Intent(app, Orbit14QnAnswerActivity::class.java).putExtra("video_id", "1"))
        waitFor("the first page") { list(qa).adapter!!.itemCount == 30 }
        // Reaching the last row offline makes the second page fail, leaving the count at 30.
        offline { row(list(qa), 29) }
        assertEquals(30, list(qa).adapter!!.itemCount)
        // Scrolling to both ends again while online requests that page once more, and the 31st row
        // arrives.
        waitFor("the next page") { row(list(qa), 0); row(list(qa), 29); list(qa).adapter!!.itemCount == 31 }
    }

    @Test
    fun pagingStopsAfterAShortPage() {
        logIn("student", "student123")
        (1..27).forEach { ask("Question $it") }
        val qa = start(Orbit14QnAnswerActivity::class.java, Intent(app, Orbit14QnAnswerActivity::class.java).putExtra("video_id", "1"))
        waitFor("the first page") { list(qa).adapter!!.itemCount == 29 }

        // A 30th question now exists, but after a short first page the list must not ask for
        // another.
        ask("One more")
        row(list(qa), 28)
        // Ten rounds of idling and sleeping give any stray page request time to land; none should.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertEquals(29, list(qa).adapter!!.itemCount)
    }
}
