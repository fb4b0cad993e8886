package com.zenbevex.views

import android.content.Intent

internal class GetAllQnAnswerListPostExecute1(private val activity: Orbit14QnAnswerActivity) :
    () -> Unit {
    override fun invoke() {
        val intent1 = Intent(activity, Orbit02LoginUserActivity::class.java)
        activity.startActivity(intent1)
        // Clears this activity and those below it in the task, so Back cannot return here.
        activity.finishAffinity()


    }

}
