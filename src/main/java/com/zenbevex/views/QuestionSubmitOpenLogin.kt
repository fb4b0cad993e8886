/*
 * Callback that opens the login screen, then finishes this activity and the activities below it
 * sharing its task affinity.
 */
package com.zenbevex.views

import android.content.Intent

class QuestionSubmitOpenLogin(private val activity: Orbit14QnAnswerActivity) : () -> Unit{
    override fun invoke() {
        activity.startActivity(Intent(activity, Orbit02LoginUserActivity::class.java))
        activity.finishAffinity()
    }
}
