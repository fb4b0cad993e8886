/*
 * Shared base for Robolectric tests that drive the app's real activities against StubBackend. The
 * backend starts once per test class and is reset before every test, along with the offline flag,
 * Picasso's provider and the granted permissions. Most helpers go through waitFor, which keeps
 * idling the main looper and sleeping so that background requests and their callbacks complete.
 * start, started and logIn chain screens by replaying the intents each one starts, while row,
 * texts and alert read what a user would see.
 */
package com.zenbevex

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.StubBackend
import com.squareup.picasso.PicassoProvider
import com.zenbevex.utils.Constants
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zenbevex.views.Orbit02LoginUserActivity
import org.robolectric.shadows.ShadowDialog

/** Base of the app's tests: the stand-in backend up and fresh, and helpers to drive the real screens. */
abstract class AppTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StubBackend.start()
        }
    }

    val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshBackend() {
        StubBackend.reset()
        // Cleared so that a test which failed inside offline cannot leave the next one offline.
        System.clearProperty("backend.StubBackend.down")
        // Picasso.get() takes its context from PicassoProvider, which Robolectric does not create
        // on its own, so it is registered here under the app's provider authority.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.zenbevex.com.squareup.picasso")
        // The user has granted what the manifest asks for, so no screen stops at a permission request.
        val asked = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app as Application).grantPermissions(*asked!!)
    }

    /** Runs [block] with the backend unreachable, waits until a request was dropped and its task ended, then goes online. */
    fun offline(block: () -> Unit) {
        // Cleared first so the wait below only counts a request dropped during block.
        System.clearProperty("backend.StubBackend.dropped")
        System.setProperty("backend.StubBackend.down", "true")
        try {
            block()
            waitFor("a dropped request") { System.getProperty("backend.StubBackend.dropped") != null }
            settle(300) // the failed task ends
        } finally {
            // Placed in finally so the backend comes back even when block or the wait throws.
            System.clearProperty("backend.StubBackend.down")
        }
    }

    /** Lets the background tasks and the main looper run for [ms] milliseconds. */
    fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        // Goes through waitFor rather than sleeping, so the looper keeps running for the whole
        // period.
        waitFor("$ms ms to pass") { System.currentTimeMillis() > end }
    }

    /** Lets the background tasks and the main looper run until [done] holds. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Runs the main thread's posted work, such as a task's onPostExecute, on every pass;
            // background threads advance during the sleep below.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // After timeoutMs, 15000 by default, the test fails with the awaited thing named.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /**
     * setup() takes the activity through create, start, resume and showing, so its views are live
     * on return.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** The next activity that [from] started, created and shown. */
    fun started(from: Activity): Activity {
        // nextStartedActivity consumes the intent, so each started activity can be taken only
        // once.
        val next = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(next.component!!.className) as Class<Activity>
        return start(cls, next)
    }

    /** Logs in on the real login screen and returns the screen it opens. */
    fun logIn(username: String, password: String, login: Activity = start(Orbit02LoginUserActivity::class.java)): Activity {
        login.findViewById<EditText>(R.id.usernameEditText).setText(username)
        login.findViewById<EditText>(R.id.passwordEditText).setText(password)
        login.findViewById<Button>(R.id.loginButton).performClick()
        // peek leaves the intent in place for started() to take.
        waitFor("the login reply") { shadowOf(login).peekNextStartedActivity() != null }
        return started(login)
    }

    /** The alert the app shows next (the progress dialog aside). */
    fun alert(): AlertDialog {
        // The as? cast skips the progress dialog, which is not an AlertDialog; a dismissed alert
        // also keeps this waiting.
        waitFor("an alert") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun AlertDialog.ok() {
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idles so the button's action runs before the caller continues.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Row [pos] of a list, scrolled into view and laid out as on a screen. */
    fun row(list: RecyclerView, pos: Int): View {
        list.scrollToPosition(pos)
        // Robolectric lays nothing out by itself; without this exact measure and layout,
        // findViewHolderForAdapterPosition would return null for the row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Home's [tile] opens the class's subjects; waits for them. */
    fun subjects(home: Activity, tile: Int): Activity {
        home.findViewById<View>(tile).performClick()
        val subjects = started(home)
        val grid = subjects.findViewById<RecyclerView>(R.id.subjectsRecyclerView)
        waitFor("the subjects") { (grid.adapter?.itemCount ?: 0) > 0 }
        return subjects
    }

    /** Home's [tile], then the first subject (Mathematics): that subject's screen for the tile. */
    fun firstSubject(home: Activity, tile: Int): Activity {
        val subjects = subjects(home, tile)
        row(subjects.findViewById(R.id.subjectsRecyclerView), 0).performClick()
        return started(subjects)
    }

    /** Opens the result from the exam-complete dialog. */
    fun viewResult(exam: Activity): Activity {
        waitFor("the exam-complete dialog") {
            // The exam-complete dialog is told apart from other dialogs by its viewResultButton.
            ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.viewResultButton) != null } == true
        }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.viewResultButton).performClick()
        return started(exam)
    }

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    fun text(a: Activity, id: Int) = text(a.window.decorView, id)

    fun prefs() = app.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

    /** Texts of the visible views below [v], in order. */
    fun texts(v: View): List<String> = when {
        // A hidden view hides its whole subtree.
        v.visibility != View.VISIBLE -> emptyList()
        // An empty TextView falls back to its hint, and blank results are dropped.
        v is TextView -> listOf(v.text.ifEmpty { v.hint ?: "" }.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
