/*
 * Covers the login screen. A full account lands on Home with its name, account type and token
 * stored, and an account without a course goes to course choice. A wrong password shows the
 * server's own message, starts nothing and stores nothing. A blank field is flagged, and the
 * register link opens registration.
 */
package com.zenbevex

import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.text.Spanned
import com.zenbevex.views.Orbit02LoginUserActivity
import com.zenbevex.views.Orbit06RegisterUserActivity
import com.zenbevex.views.Orbit07ChooseCourseActivity
import com.zenbevex.views.Orbit10HomeUserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    @Test
    fun fullAccountOpensHomeAndKeepsTheSession() {
        val home = logIn("student", "student123")
        assertTrue(home is Orbit10HomeUserActivity)
        assertEquals("Asha Rao", prefs().getString("orbit_prefs_student_name", ""))
        // A full account stores type 1; reading the default 0 would mean that nothing was saved.
        assertEquals(1, prefs().getInt("orbit_prefs_account_type", 0))
        // The token's value is not checked, only that one was stored.
        assertTrue(prefs().getString("orbit_prefs_student_token", "")!!.isNotEmpty())
    }

    @Test
    fun accountWithoutCourseOpensChooseCourse() {
        assertTrue(logIn("fresh", "fresh123") is Orbit07ChooseCourseActivity)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val login = start(Orbit02LoginUserActivity::class.java)
        login.findViewById<EditText>(R.id.usernameEditText).setText("student")
        login.findViewById<EditText>(R.id.passwordEditText).setText("wrong")
        login.findViewById<Button>(R.id.loginButton).performClick()
        assertEquals("Invalid username or password", alert().message())
        assertNull(shadowOf(login).nextStartedActivity)
        assertTrue(prefs().all.isEmpty())
    }

    @Test
    fun emptyFieldIsMarkedRequired() {
        val login = start(Orbit02LoginUserActivity::class.java)
        login.findViewById<EditText>(R.id.usernameEditText).setText("student")
        // A password of only spaces counts as empty, so only that field gets the required error,
        // while the filled username gets none.
        login.findViewById<EditText>(R.id.passwordEditText).setText("   ")
        login.findViewById<Button>(R.id.loginButton).performClick()
        assertEquals(app.getString(R.string.required), login.findViewById<EditText>(R.id.passwordEditText).error)
        assertNull(login.findViewById<EditText>(R.id.usernameEditText).error)
    }

    @Test
    fun registerLinkOpensRegistration() {
        val login = start(Orbit02LoginUserActivity::class.java)
        val link = login.findViewById<TextView>(R.id.registerButton)
        val text = link.text as Spanned
        // The link is a span inside the text, not a listener on the view, so the test finds the
        // ClickableSpan and calls onClick itself. single() fails if there are no spans or several.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(link)
        assertEquals(Orbit06RegisterUserActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }
}
