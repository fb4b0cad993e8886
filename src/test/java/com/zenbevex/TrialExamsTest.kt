/*
 * Follows a student into the Mathematics trial exams. One trial is already taken and shows pass or
 * fail, its score and a review. The other is taken here question by question until its result is
 * saved. The last step asks the server for the trial list directly, confirming that the submitted
 * marks were stored with the attempt.
 */
package com.zenbevex

import android.app.Activity
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.zenbevex.utils.JsonParser
import com.zenbevex.views.Orbit19AttendExamActivity
import com.zenbevex.views.Orbit22ShowResultActivity
import com.zenbevex.views.Orbit26ExamReviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrialExamsTest : AppTest() {
    /** Home -> trial exams tile -> Mathematics: the subject's trial exams. */
    private fun mathsTrialExams(): Pair<Activity, RecyclerView> {
        val trials = firstSubject(logIn("student", "student123"), R.id.gotoTrialExamButton)
        val exams = trials.findViewById<RecyclerView>(R.id.examListTrialRecyclerView)
        // The server lists every trial of the requested class and subject whether attempted or
        // not, so both rows arrive for Mathematics.
        waitFor("the trial exams") { exams.adapter?.itemCount == 2 }
        return trials to exams
    }

    @Test
    fun aTakenTrialShowsPassOrFailWithItsScoreAndItsReview() {
        val (trials, exams) = mathsTrialExams()
        val taken = row(exams, 0)
        assertEquals("Maths Practice Test A", text(taken, R.id.titleTV))
        assertEquals(app.getString(R.string.fail), text(taken, R.id.actionButton)) // 4 of 12 is under 40%
        assertEquals("4 / 12", text(taken, R.id.scoredTV))
        assertEquals(app.getString(R.string.take_exam), text(row(exams, 1), R.id.actionButton))
        // An unattempted trial comes back with null marks and date, which the row shows as not
        // attended.
        assertEquals(app.getString(R.string.not_attended), text(row(exams, 1), R.id.datetimeTV))

        taken.findViewById<Button>(R.id.resultButton).performClick()
        val review = started(trials)
        assertTrue(review is Orbit26ExamReviewActivity)
        val qns = review.findViewById<RecyclerView>(R.id.reviewRecyclerView)
        waitFor("the questions") { qns.adapter?.itemCount == 3 }
        // The first review row gives the question, the correct answer and its explanation, in that
        // order.
        assertEquals(listOf("Q 1. What is 7 x 8?", "Answer: B. 56", "7 x 8 = 56."), texts(row(qns, 0)).map { it.trim() })
    }

    @Test
    fun aTrialShowsRightOrWrongAtOnceAndItsResultComesFromTheAnswers() {
        val (trials, exams) = mathsTrialExams()
        row(exams, 1).findViewById<Button>(R.id.actionButton).performClick()
        val exam = started(trials) as Orbit19AttendExamActivity
        waitFor("the first question") { text(exam.window.decorView, R.id.slNoQuestion) == "Q 1." }
        assertEquals("Which number is prime?", text(exam.window.decorView, R.id.questionTextView))

        // Each answer is confirmed in an alert before the right or wrong label is checked.
        exam.radioC.performClick()
        alert().ok()
        assertEquals(View.VISIBLE, exam.rightTV.visibility)
        assertEquals(View.GONE, exam.wrongTV.visibility)

        exam.nextQnExamButton.performClick()
        exam.radioB.performClick()
        alert().ok()
        assertEquals(View.VISIBLE, exam.wrongTV.visibility)
        assertEquals(View.GONE, exam.rightTV.visibility)

        exam.nextQnExamButton.performClick()
        // Pressing next on the last question ends the exam with two confirmations, the second one
        // before saving.
        alert().let { assertEquals(app.getString(R.string.are_you_sure), it.message()); it.ok() }
        alert().let { assertEquals("Are you sure to save this to the database ?", it.message()); it.ok() }
        val result = viewResult(exam)
        assertTrue(result is Orbit22ShowResultActivity)
        assertEquals("4 / 8", text(result.window.decorView, R.id.scoreTV))
        // 4 of 8 is half the marks, which passes, unlike the 4 of 12 on the taken trial.
        assertEquals(app.getString(R.string.pass), text(result.window.decorView, R.id.resultTV))

        // Saved: the server now lists the trial as taken with the marks scored.
        val listed = JsonParser().makeHttpRequest("https://portal.example/api/student/get_trial_exams_list", "POST",
            mapOf("user_id" to "1", "token" to prefs().getString("orbit_prefs_student_token", "")!!,
                "class_id" to "10", "subject_id" to "101", "page_no" to "0", "page_size" to "30"))
            .getJSONArray("data").getJSONObject(1)
        // Index 1 is the trial just taken. The server stores mark_scored as the attempt's marks
        // and, once completed is "1", lists those marks instead of null.
        assertEquals("4", listed.getString("marks"))
    }
}
