/*
 * Wraps the Q&A screen's move to login as a no-argument function object, so it can be handed
 * wherever a () -> Unit action is expected.
 */
package com.zenbevex.views

import android.content.Intent

internal class GetAllQnAnswerListOpenLogin(private val activity: Orbit14QnAnswerActivity) :
    () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, Orbit02LoginUserActivity::class.java))
        // Clears this activity and those below it in the task, so Back cannot return here.
        activity.finishAffinity()


    }

}
