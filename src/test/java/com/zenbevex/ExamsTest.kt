/*
 * Drives the exam screens as a logged-in student and checks what each list and screen shows. The
 * first test opens the exam list from Home and expects one upcoming row and two completed rows. It
 * switches tabs, which only toggles the visibility of the two lists. It then taps each completed
 * row's action button: an attended exam opens the result screen, and a missed one opens the
 * leaderboard. The second test posts a fractional mark first, so the completed list gains a row.
 * The third starts the leaderboard directly, with the same exam extra that the completed list
 * passes.
 */
package com.zenbevex

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbevex.model.Exam
import com.zenbevex.utils.JsonParser
import com.zenbevex.views.Orbit22ShowResultActivity
import com.zenbevex.views.Orbit23LeaderboardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExamsTest : AppTest() {
    /**
     * Reads one leaderboard row as rank text, name and mark, in that order, so every expectation
     * below is a three-item list such as "01.", a name and "12".
     */
    private fun leaderboard(list: RecyclerView, pos: Int) =
        listOf(R.id.textViewCount, R.id.textViewName, R.id.textViewMark).map { text(row(list, pos), it) }

    @Test
    fun tabsSwitchWithoutAReloadAndCompletedExamsOpenTheResultOrTheLeaderboard() {
        val home = logIn("student", "student123")
        home.findViewById<View>(R.id.gotoExamsButton).performClick()
        val exams = started(home)
        val upcoming = exams.findViewById<RecyclerView>(R.id.examListPendingRecyclerView)
        val completed = exams.findViewById<RecyclerView>(R.id.examLisCompleteRecyclerView)
        // Rows are read only once both adapters hold their items. The steps after the tab switch
        // keep reading these same list objects and rows, so a reload on switching would show up as
        // a mismatch.
        waitFor("both lists") { upcoming.adapter?.itemCount == 1 && completed.adapter?.itemCount == 2 }
        assertEquals("Maths Weekly Test 1", text(row(upcoming, 0), R.id.titleTV))
        assertEquals(app.getString(R.string.take_exam), text(row(upcoming, 0), R.id.actionButton))

        // Switching tabs hides the other list with INVISIBLE, not GONE.
        exams.findViewById<Button>(R.id.button_completed).performClick()
        assertEquals(View.VISIBLE, completed.visibility)
        assertEquals(View.INVISIBLE, upcoming.visibility)
        val attended = row(completed, 0)
        assertEquals(listOf("Physics Unit Test", "8 / 12", "Pass"),
            listOf(R.id.titleTV, R.id.scoredTV, R.id.actionButton).map { text(attended, it) })
        // A missed exam shows 0 out of the same 12, shows the not-attended text where the date
        // goes, and is marked Fail.
        val missed = row(completed, 1)
        assertEquals(listOf("Chemistry Quiz", "0 / 12", app.getString(R.string.not_attended), "Fail"),
            listOf(R.id.titleTV, R.id.scoredTV, R.id.datetimeTV, R.id.actionButton).map { text(missed, it) })

        // The attended row's button opens the result screen, which shows the same score as the
        // row.
        attended.findViewById<Button>(R.id.actionButton).performClick()
        val result = started(exams)
        assertTrue(result is Orbit22ShowResultActivity)
        assertEquals("8 / 12", text(result.window.decorView, R.id.scoreTV))
        assertEquals("Pass", text(result.window.decorView, R.id.resultTV))

        // The missed row's button is the same view, but it opens the leaderboard instead of a
        // result.
        missed.findViewById<Button>(R.id.actionButton).performClick()
        val board = started(exams)
        assertTrue(board is Orbit23LeaderboardActivity)
        val rows = board.findViewById<RecyclerView>(R.id.leaderboardRecyclerView)
        waitFor("the leaderboard") { rows.adapter?.itemCount == 3 }
        // Rows 0 and 2 of the three pin both the ordering by mark, 12 first and 3 last, and the
        // two-digit rank with its dot.
        assertEquals(listOf("01.", "Priya Menon", "12"), leaderboard(rows, 0))
        assertEquals(listOf("03.", "Neha Iyer", "3"), leaderboard(rows, 2))

        exams.findViewById<Button>(R.id.button_upcoming).performClick()
        assertEquals(View.VISIBLE, upcoming.visibility)
        assertEquals(View.INVISIBLE, completed.visibility)
    }

    @Test
    fun aFractionalScoreIsShownAsScored() {
        val home = logIn("student", "student123")
        // The mark is posted as the text 6.5 straight to the submit endpoint with the stored
        // token. The Maths exam becomes the third completed one and is listed first.
        JsonParser().makeHttpRequest("https://api.example/api/student/submit_exam", "POST", mapOf("user_id" to "1",
            "token" to prefs().getString("orbit_prefs_student_token", "")!!, "exam_id" to "1", "answer_arr" to "[]",
            "mark_scored" to "6.5", "completed" to "1", "retry_id" to "0"))
        // The leaderboard tile also opens the exam list, and the test uses it here to reach the
        // completed exams.
        home.findViewById<View>(R.id.gotoLeaderboardButton).performClick()
        val exams = started(home)
        val completed = exams.findViewById<RecyclerView>(R.id.examLisCompleteRecyclerView)
        waitFor("the completed exams") { completed.adapter?.itemCount == 3 }
        val row = row(completed, 0)
        // The fraction is kept as written: 6.5 of 16, both on the row and on the result screen
        // below.
        assertEquals(listOf("Maths Weekly Test 1", "6.5 / 16", "Pass"), listOf(R.id.titleTV, R.id.scoredTV, R.id.actionButton).map { text(row, it) })
        row.findViewById<Button>(R.id.actionButton).performClick()
        assertEquals("6.5 / 16", text(started(exams), R.id.scoreTV))
    }

    @Test
    fun theLeaderboardShowsTheStudentsOwnRowAsYouInBold() {
        logIn("student", "student123")
        // As the completed list passes it: the exam's row, here the Physics Unit Test.
        val exam = Exam().apply { id = "2"; title = "Physics Unit Test" }
        // The exam travels as the extra "exam_class", which is the form the completed list's
        // button uses.
        val board = start(Orbit23LeaderboardActivity::class.java,
            Intent(app, Orbit23LeaderboardActivity::class.java).putExtra("exam_class", exam))
        val rows = board.findViewById<RecyclerView>(R.id.leaderboardRecyclerView)
        waitFor("the leaderboard") { rows.adapter?.itemCount == 5 }
        assertEquals(listOf("01.", "Kiran Shah", "12"), leaderboard(rows, 0))
        // The student's own row shows You in place of the name. It sits third with 8, the same
        // mark the first test sees as 8 / 12 for this exam.
        assertEquals(listOf("03.", "You", "8"), leaderboard(rows, 2))
        assertEquals(Typeface.BOLD, row(rows, 2).findViewById<TextView>(R.id.textViewName).typeface.style)
        // A TextView that was never styled may have a null typeface, which the elvis operator
        // reads as NORMAL.
        assertEquals(Typeface.NORMAL, row(rows, 0).findViewById<TextView>(R.id.textViewName).typeface?.style ?: Typeface.NORMAL)
    }
}
