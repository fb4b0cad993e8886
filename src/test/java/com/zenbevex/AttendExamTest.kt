/*
 * End-to-end tests of taking an exam as the student account. They cover confirming and sending
 * each answer, the skipped list, a failed then retried submit, the result screen and the timer.
 * Every step waits on the app's real requests to StubBackend. The final marks are checked both on
 * the result screen and by asking the server for the attended exam.
 */
package com.zenbevex

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenbevex.utils.JsonParser
import com.zenbevex.views.Orbit17ExamsListActivity
import com.zenbevex.views.Orbit19AttendExamActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AttendExamTest : AppTest() {
    /** Home -> exams: the exams list, kept with its controller to show it again later. */
    private fun examsList(): ActivityController<Orbit17ExamsListActivity> {
        val home = logIn("student", "student123")
        home.findViewById<View>(R.id.gotoExamsButton).performClick()
        // Built from home's started intent through a controller rather than started(), so the test
        // can pause and resume this list later.
        return Robolectric.buildActivity(Orbit17ExamsListActivity::class.java, shadowOf(home).nextStartedActivity).setup()
    }

    /** Takes the upcoming Maths Weekly Test 1 (4 questions, 4 marks each, 1 off for every 3 wrong). */
    private fun takeExam(exams: Activity): Orbit19AttendExamActivity {
        val upcoming = exams.findViewById<RecyclerView>(R.id.examListPendingRecyclerView)
        // Exactly one upcoming exam is expected before its action button is pressed.
        waitFor("the upcoming exams") { upcoming.adapter?.itemCount == 1 }
        row(upcoming, 0).findViewById<Button>(R.id.actionButton).performClick()
        val exam = started(exams) as Orbit19AttendExamActivity
        waitFor("the first question") { text(exam, R.id.slNoQuestion) == "Q 1." }
        return exam
    }

    /** Picks an option, confirms it and waits for the server to take the answer. */
    private fun answer(radio: RadioButton) {
        // Sends are seen through log lines tagged update: the count before the tap plus one means
        // this answer's request finished.
        val sent = ShadowLog.getLogsForTag("update").size
        radio.performClick()
        alert().let { assertEquals("Are you sure ?", it.message()); it.ok() }
        waitFor("the answer sent") { ShadowLog.getLogsForTag("update").size == sent + 1 }
    }

    private fun refresh(exam: Activity) {
        // Reads SwipeRefreshLayout's private mListener and calls onRefresh directly, as a
        // completed swipe would, without simulating the gesture.
        val swipe = exam.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Asks the server directly, with the token the app stored, for the first exam the user
     * attended.
     */
    private fun attended() = JsonParser().makeHttpRequest("https://api.example/api/student/get_all_exams_list_did_attend", "POST",
        mapOf("user_id" to "1", "token" to prefs().getString("orbit_prefs_student_token", "")!!, "page_no" to "0", "page_size" to "30"))
        .getJSONArray("data").getJSONObject(0)

    @Test
    fun answersAreConfirmedAndSentOneByOneAndTheEndSendsTheMarksScored() {
        val exam = takeExam(examsList().get())
        assertEquals("What is the HCF of 12 and 18?", text(exam, R.id.questionTextView))
        answer(exam.radioB) // right
        // Shown again by a refresh, the answered question stays locked.
        refresh(exam)
        exam.radioB.performClick()
        // The latest dialog is still the earlier confirm, now closed, so no new confirm appeared
        // for the locked question.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        exam.nextQnExamButton.performClick()
        // Skipping asks for confirmation, which the next line accepts.
        exam.skipQnExamButton.performClick()
        alert().ok()
        assertEquals("Q 3.", text(exam, R.id.slNoQuestion))
        answer(exam.radioA) // wrong
        exam.nextQnExamButton.performClick()
        assertEquals("Q 4.", text(exam, R.id.slNoQuestion))
        answer(exam.radioB) // wrong
        exam.nextQnExamButton.performClick()
        // The skipped question comes back after the last one.
        assertEquals("Q 2.", text(exam, R.id.slNoQuestion))
        assertEquals(listOf("2"), texts(row(exam.skippedRecyclerView, 0)))
        // This makes three wrong answers, so one full group of three costs 1: 1 right × 4 − 1 = 3.
        answer(exam.radioA) // wrong: the third, so one mark off
        assertEquals(exam.getString(R.string.no_more_qns_submit_now), exam.skippedTitleTV.text.toString())

        // Next on the last answer asks to submit. Only that confirm is accepted while offline, so
        // the submit request it starts is the one dropped.
        exam.nextQnExamButton.performClick()
        // Sent while the server can't be reached, the exam says so and can be sent again.
        offline { alert().let { assertEquals(app.getString(R.string.are_you_sure), it.message()); it.ok() } }
        alert().let { assertEquals(app.getString(R.string.exam_connection_error), it.message()); it.ok() }
        // Retrying opens the confirm again, this time with the backend reachable.
        exam.nextQnExamButton.performClick()
        alert().ok()
        val result = viewResult(exam)
        // 3 of 16 is 18.75 percent, below the 40 percent pass mark.
        assertEquals("3 / 16", text(result, R.id.scoreTV))
        assertEquals("Fail", text(result, R.id.resultTV))
        val held = attended()
        assertEquals(listOf("Maths Weekly Test 1", "3"), listOf(held.getString("title"), held.getString("marks")))
    }

    @Test
    fun whenTimeRunsOutTheExamEndsAndMovesToCompleted() {
        val list = examsList()
        val exam = takeExam(list.get())
        assertEquals("10:00", text(exam, R.id.timeTextView))
        // idleFor advances the main looper's clock, so one minute of countdown passes at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals("09:00", text(exam, R.id.timeTextView))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9))
        // The remaining nine minutes end the exam on their own with nothing answered, hence 0 /
        // 16.
        val result = viewResult(exam)
        assertEquals("0 / 16", text(result, R.id.scoreTV))

        // Shown again, the list has it under completed and no upcoming exam left.
        list.pause().resume()
        // Pausing and resuming the kept controller shows the list again. The test then waits for
        // three completed exams, this one first, and none upcoming.
        val completed = list.get().findViewById<RecyclerView>(R.id.examLisCompleteRecyclerView)
        waitFor("the lists again") { completed.adapter?.itemCount == 3 }
        assertEquals(0, list.get().findViewById<RecyclerView>(R.id.examListPendingRecyclerView).adapter!!.itemCount)
        assertEquals("Maths Weekly Test 1", row(completed, 0).findViewById<TextView>(R.id.titleTV).text.toString())
    }
}
