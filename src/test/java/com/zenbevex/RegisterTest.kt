/*
 * Covers registration. Valid details lead to the OTP screen, where an empty or wrong code is
 * flagged. The right code returns to login with the task cleared, and the new account then logs in
 * to course choice. A short mobile number and a taken username are both refused. register fills
 * the name and password with fixed values, takes the username and mobile as given, and taps
 * register.
 */
package com.zenbevex

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.zenbevex.views.Orbit02LoginUserActivity
import com.zenbevex.views.Orbit04VerifyOTPActivity
import com.zenbevex.views.Orbit06RegisterUserActivity
import com.zenbevex.views.Orbit07ChooseCourseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegisterTest : AppTest() {
    private fun register(username: String, mobile: String): Activity {
        val register = start(Orbit06RegisterUserActivity::class.java)
        register.findViewById<EditText>(R.id.nameEditText).setText("Lata Iyer")
        register.findViewById<EditText>(R.id.usernameEditText).setText(username)
        register.findViewById<EditText>(R.id.mobileEditText).setText(mobile)
        register.findViewById<EditText>(R.id.passwordEditText).setText("lata123")
        register.findViewById<Button>(R.id.registerButton).performClick()
        return register
    }

    @Test
    fun demoAccountIsVerifiedByOtpAndCanLogIn() {
        val register = register("lata", "9876543210")
        // The OTP screen starts only after registration completes, so the test waits for it.
        waitFor("the OTP screen") { shadowOf(register).peekNextStartedActivity() != null }
        val verify = started(register)
        assertTrue(verify is Orbit04VerifyOTPActivity)
        val otp = verify.findViewById<EditText>(R.id.otpEditText)
        val button = verify.findViewById<Button>(R.id.verifyButton)

        button.performClick()
        assertEquals(app.getString(R.string.required), otp.error)
        // The wrong code is whichever of 0000 and 1111 differs from the expected otp, so it can
        // never match.
        otp.setText(if (Orbit04VerifyOTPActivity.otp == "0000") "1111" else "0000")
        button.performClick()
        assertEquals(app.getString(R.string.wrong_otp), otp.error)
        assertNull(shadowOf(verify).nextStartedActivity)

        // The test reads the code the screen expects from its companion otp and types it in.
        otp.setText(Orbit04VerifyOTPActivity.otp)
        button.performClick()
        val login = shadowOf(verify).nextStartedActivity
        assertEquals(Orbit02LoginUserActivity::class.java.name, login.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK leaves login as the only screen, so back cannot return to
        // registration or OTP.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // The new account has no course yet, so logging in leads to course choice.
        assertTrue(logIn("lata", "lata123") is Orbit07ChooseCourseActivity)
    }

    @Test
    fun mobileMustHaveTenDigits() {
        val register = register("lata", "98765")
        // Five digits get the ten-digit error on the mobile field, and nothing is started.
        assertEquals(app.getString(R.string.ten_num_require), register.findViewById<EditText>(R.id.mobileEditText).error)
        assertNull(shadowOf(register).nextStartedActivity)
    }

    @Test
    fun takenUsernameIsRefused() {
        val register = register("student", "9876543210")
        // A taken username shows the server's own message in an alert, and no screen starts.
        assertEquals("This username is already taken", alert().message())
        assertNull(shadowOf(register).nextStartedActivity)
    }
}
