/*
 * Public Function0 callback that sends the user to Orbit02LoginUserActivity.
 */
package com.zenbevex.views

import android.content.Intent

class SubmitExamRestartAction(private val activity: Orbit19AttendExamActivity):Function0<Unit> {

    override fun invoke() {
        activity.startActivity(Intent(activity, Orbit02LoginUserActivity::class.java))
        // Runs after startActivity so the login screen launches before this task's activities
        // finish.
        activity.finishAffinity()
    }
}
