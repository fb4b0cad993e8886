/*
 * Tests choosing a course as an account without one. The course detail preselects all three
 * subjects, and the total follows the ones left checked. Subscribing stores the chosen subject ids
 * and lands on Home, and the server keeps that choice for the next login.
 */
package com.zenbevex

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbevex.views.Orbit08CourseDetailActivity
import com.zenbevex.views.Orbit09CompleteSubActivity
import com.zenbevex.views.Orbit10HomeUserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CourseTest : AppTest() {
    /** Logs in the account without a course and opens the first course's detail. */
    private fun courseDetail(): Activity {
        // This account has no course, so login opens the course list rather than Home.
        val choose = logIn("fresh", "fresh123")
        val courses = choose.findViewById<RecyclerView>(R.id.coursesRecycleView)
        waitFor("the courses") { (courses.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Class 10", row(courses, 0).findViewById<TextView>(R.id.courseTitleTV).text.toString())
        row(courses, 0).performClick()
        return started(choose).also { assertTrue(it is Orbit08CourseDetailActivity) }
    }

    private fun subject(detail: Activity, pos: Int) =
        row(detail.findViewById(R.id.subjectsRecyclerView), pos).findViewById<CheckBox>(R.id.subjectCheckBox)

    @Test
    fun chosenSubjectsAreSubscribedAndTheAccountUpdated() {
        val detail = courseDetail()
        assertTrue((0..2).all { subject(detail, it).isChecked })
        // Unchecks the third subject, leaving two.
        subject(detail, 2).performClick()
        detail.findViewById<Button>(R.id.continueButton).performClick()
        val complete = started(detail)
        assertTrue(complete is Orbit09CompleteSubActivity)
        // The exact texts differ, Rs 1100.0 for a subset and Rs 1500 for all three, so each
        // assertion pins its own format.
        assertEquals("Rs 1100.0", complete.findViewById<TextView>(R.id.courseAmountTV).text.toString())

        complete.findViewById<Button>(R.id.submitButton).performClick()
        waitFor("home") { shadowOf(complete).peekNextStartedActivity() != null }
        assertTrue(started(complete) is Orbit10HomeUserActivity)
        // Subscribed subject ids are stored comma-joined.
        assertEquals("101,102", prefs().getString("orbit_prefs_account_subjects", ""))
        // The server keeps the course: the next login goes straight to Home.
        assertTrue(logIn("fresh", "fresh123") is Orbit10HomeUserActivity)
    }

    @Test
    fun continueNeedsASubjectAndAllOfThemCostTheCoursePrice() {
        val detail = courseDetail()
        (0..2).forEach { subject(detail, it).performClick() }
        // With all three unchecked, Continue shows a toast and starts nothing.
        detail.findViewById<Button>(R.id.continueButton).performClick()
        assertEquals(app.getString(R.string.select_one_subject), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(detail).nextStartedActivity)

        (0..2).forEach { subject(detail, it).performClick() }
        // All three are checked again here, so the full course price is shown.
        detail.findViewById<Button>(R.id.continueButton).performClick()
        val complete = started(detail)
        assertEquals("Rs 1500", complete.findViewById<TextView>(R.id.courseAmountTV).text.toString())
    }
}
