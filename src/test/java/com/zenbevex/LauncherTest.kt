/*
 * Checks that the app's launcher intent targets the login screen, and that the started screen has
 * the username and password fields, the login button and the register link.
 */
package com.zenbevex

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zenbevex.views.Orbit02LoginUserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherTest : AppTest() {
    @Test
    fun launcherOpensLoginWithItsFieldsAndButtons() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(Orbit02LoginUserActivity::class.java.name, launch.component!!.className)
        // Class.forName returns Class<*>, so the cast to Class<Activity> is unchecked; the
        // assertion above has already pinned which class it is.
        @Suppress("UNCHECKED_CAST")
        val login = start(Class.forName(launch.component!!.className) as Class<Activity>, launch)
        assertNotNull(login.findViewById<EditText>(R.id.usernameEditText))
        assertNotNull(login.findViewById<EditText>(R.id.passwordEditText))
        assertNotNull(login.findViewById<Button>(R.id.loginButton))
        assertNotNull(login.findViewById<TextView>(R.id.registerButton))
    }
}
