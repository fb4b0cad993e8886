/*
 * Checks the Home screen after login. It covers the name and the unread-notification badge, the
 * device binding recorded in preferences, and the refusal of exams to the demo account. It also
 * covers the lockout when the account is bound to another device, the logout confirmation, and the
 * developer-mode warning. Each test logs in through the shared helpers, then inspects views,
 * toasts, dialogs or the stored preferences.
 */
package com.zenbevex

import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.zenbevex.utils.JsonParser
import com.zenbevex.views.Orbit02LoginUserActivity
import com.zenbevex.views.Orbit10HomeUserActivity
import com.zenbevex.views.Orbit17ExamsListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {
    @Test
    fun homeShowsTheNameTheUnreadBadgeAndBindsTheDevice() {
        val home = logIn("student", "student123")
        assertEquals("Asha Rao", home.findViewById<TextView>(R.id.usernameTV).text.toString())
        val badge = home.findViewById<View>(R.id.notificationsFL)
        waitFor("the badge") { badge.visibility == View.VISIBLE }
        // The device check ends by storing orbit_prefs_student_is_unique as true, so the test
        // waits on that flag.
        waitFor("the device check") { prefs().getBoolean("orbit_prefs_student_is_unique", false) }
        // A permission request that was interrupted brings no results: Home stays.
        home.onRequestPermissionsResult(124, emptyArray(), IntArray(0))
        assertFalse(home.isFinishing)
    }

    @Test
    fun demoAccountIsRefusedExamsAndLeaderboard() {
        val home = logIn("demo", "demo123")
        home.findViewById<View>(R.id.gotoExamsButton).performClick()
        assertEquals(app.getString(R.string.option_not_avail), ShadowToast.getTextOfLatestToast())
        home.findViewById<View>(R.id.gotoLeaderboardButton).performClick()
        // Drains every activity Home started and keeps their class names; generateSequence stops
        // at the first null.
        val opened = generateSequence { shadowOf(home).nextStartedActivity }.mapNotNull { it.component?.className }
        // The leaderboard tile leads to the exam list, so a demo account must not reach that list
        // this way either.
        assertTrue(opened.none { it == Orbit17ExamsListActivity::class.java.name })
    }

    @Test
    fun secondDeviceIsLockedOut() {
        // Binding the account to another device before login makes this login's device check fail.
        JsonParser().makeHttpRequest("https://portal.example/api/student/check_unique_id", "POST",
            mapOf("user_id" to "1", "unique_id" to "another-device"))
        logIn("student", "student123")
        val locked = alert()
        assertEquals(app.getString(R.string.your_account_locked), locked.message())
        // The lockout clears every stored preference, not only the token.
        assertTrue(prefs().all.isEmpty())
        locked.ok()
    }

    @Test
    fun logoutAsksThenClearsTheSession() {
        val home = logIn("student", "student123")
        home.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.action_logout, 0)
        val confirm = alert()
        assertEquals(app.getString(R.string.are_you_sure_logout), confirm.message())
        confirm.ok()
        // Confirming logout removes the token and starts the login screen.
        assertFalse(prefs().contains("orbit_prefs_student_token"))
        assertEquals(Orbit02LoginUserActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun developerModeIsWarnedAbout() {
        // The setting is switched on before login so that Home sees it when it starts. Home still
        // opens, and it shows the warning as a dialog.
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        val home = logIn("demo", "demo123")
        assertTrue(home is Orbit10HomeUserActivity)
        assertEquals(app.getString(R.string.developer_mode_warning), alert().message())
    }
}
