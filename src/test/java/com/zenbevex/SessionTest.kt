/*
 * Checks two ways the app falls back to an earlier step. A saved token the server no longer
 * accepts sends the student back to the login screen. No network stops the login and shows a
 * connection snackbar. Both tests judge the result by what the screens show or start.
 */
package com.zenbevex

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.EditText
import com.zenbevex.views.Orbit02LoginUserActivity
import com.zenbevex.views.Orbit07ChooseCourseActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionTest : AppTest() {
    @Test
    fun staleTokenLeadsToLogin() {
        logIn("student", "student123")
        // commit() writes synchronously, so the course screen started next already reads the
        // replaced token. That token differs from the one the server issued at login, so the
        // server answers with its session-expired failure.
        prefs().edit().putString("orbit_prefs_student_token", "stale").commit()
        val choose = start(Orbit07ChooseCourseActivity::class.java)
        val expired = alert()
        assertEquals("Session expired, please log in again", expired.message())
        expired.ok()
        assertEquals(Orbit02LoginUserActivity::class.java.name, shadowOf(choose).nextStartedActivity.component!!.className)
    }

    @Test
    fun noConnectionShowsTheSnackbar() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setDefaultNetworkActive(false)
        shadowOf(cm).setActiveNetworkInfo(null)
        val login = start(Orbit02LoginUserActivity::class.java)
        login.findViewById<EditText>(R.id.usernameEditText).setText("student")
        login.findViewById<EditText>(R.id.passwordEditText).setText("student123")
        login.findViewById<Button>(R.id.loginButton).performClick()
        val message = app.getString(R.string.unable_to_connect)
        waitFor("the snackbar") { texts(login.window.decorView).contains(message) }
    }
}
