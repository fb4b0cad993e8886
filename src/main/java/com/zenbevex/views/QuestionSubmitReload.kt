/*
 * Callback that clears the question input, then, when a connection is available, empties the
 * question-and-answer list and starts reloading it; otherwise it shows a connection error
 * snackbar.
 */
package com.zenbevex.views

import com.zenbevex.utils.ConnectionDetector

class QuestionSubmitReload(private val activity: Orbit14QnAnswerActivity) : () -> Unit {
    override fun invoke() {
        activity.qnEditText.setText("")
        if (ConnectionDetector.isConnected(activity)) {
            activity.qnAnswerList = ArrayList()
            activity.GetAllQnAnswerList(true).execute()
        } else {
            ConnectionDetector.errorSnackbar(activity.qnAnswerConstraintLayout, activity)
        }
    }
}
