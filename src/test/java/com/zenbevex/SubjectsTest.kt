/*
 * Checks the subject grid reached from each home tile: which subjects and icons an account gets,
 * where a tapped tile leads and what it passes on, and that no network leaves the grid empty.
 * Tiles are read back as name and icon pairs, so order, text and image are compared in one
 * assertion.
 */
package com.zenbevex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbevex.model.SubjectItem
import com.zenbevex.views.Orbit11ClassSubjectsActivity
import com.zenbevex.views.Orbit12VideoListActivity
import com.zenbevex.views.Orbit15StudyMatListActivity
import com.zenbevex.views.Orbit18AudioClassListActivity
import com.zenbevex.views.Orbit21TrialExamActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubjectsTest : AppTest() {
    /** Each tile's subject name and the drawable its icon was made from. */
    private fun tiles(subjects: Activity): List<Pair<String, Int>> {
        val grid = subjects.findViewById<RecyclerView>(R.id.subjectsRecyclerView)
        return (0 until grid.adapter!!.itemCount).map {
            val tile = row(grid, it)
            // Robolectric's drawable shadow records the resource id a drawable was inflated from,
            // so the icon is compared by id rather than by pixels.
            tile.findViewById<TextView>(R.id.subjectName).text.toString() to
                shadowOf(tile.findViewById<ImageView>(R.id.subjectImage).drawable).createdFromResId
        }
    }

    @Test
    fun fullAndDemoAccountsSeeTheirClassSubjectsWithIcons() {
        // The server keeps only the class's subjects whose id appears in the student's
        // comma-separated subject_ids. It pads both sides with commas: with subject_ids "101,102"
        // the padded text ",101,102," contains ",101," but not ",10,".
        val full = subjects(logIn("student", "student123"), R.id.gotoVideosButton)
        assertEquals(listOf("Mathematics" to R.drawable.icon_sub_maths, "Physics" to R.drawable.icon_sub_physics,
            "Chemistry" to R.drawable.icon_sub_chemistry), tiles(full))
        // The subject list reply carries the student's class_id at its top level, and the app is
        // expected to keep it in preferences.
        assertEquals("10", prefs().getString("orbit_prefs_account_class", ""))

        // The demo endpoint returns the list under subjects instead of data, so this line also
        // covers that second key.
        val demo = subjects(logIn("demo", "demo123"), R.id.gotoVideosButton)
        assertEquals(listOf("Mathematics" to R.drawable.icon_sub_maths, "Physics" to R.drawable.icon_sub_physics), tiles(demo))
    }

    @Test
    fun aTapOpensTheScreenForTheTilesType() {
        val home = logIn("student", "student123")
        val screens = mapOf(R.id.gotoVideosButton to Orbit12VideoListActivity::class.java,
            R.id.gotoStudyMatButton to Orbit15StudyMatListActivity::class.java,
            R.id.gotoAudioClassButton to Orbit18AudioClassListActivity::class.java,
            R.id.gotoTrialExamButton to Orbit21TrialExamActivity::class.java)
        for ((tile, screen) in screens) {
            val subjects = subjects(home, tile)
            // Position 1 is Physics, in the order the first test asserts.
            row(subjects.findViewById(R.id.subjectsRecyclerView), 1).performClick()
            val next = shadowOf(subjects).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            assertEquals("Physics", (next.getSerializableExtra("subject_id") as SubjectItem).subjectName)
            assertEquals("10", next.getStringExtra("class_id"))
        }
    }

    @Test
    fun noConnectionShowsTheSnackbarAndNoSubjects() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setDefaultNetworkActive(false)
        shadowOf(cm).setActiveNetworkInfo(null)
        val subjects = start(Orbit11ClassSubjectsActivity::class.java,
            Intent(app, Orbit11ClassSubjectsActivity::class.java).putExtra("type", "video"))
        waitFor("the snackbar") { texts(subjects.window.decorView).contains(app.getString(R.string.unable_to_connect)) }
        // Zero items confirms that the failed load leaves the grid empty rather than filling it.
        assertEquals(0, subjects.findViewById<RecyclerView>(R.id.subjectsRecyclerView).adapter!!.itemCount)
    }
}
