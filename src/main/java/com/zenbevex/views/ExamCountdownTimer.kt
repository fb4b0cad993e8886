/*
 * Runs the exam countdown for Orbit19AttendExamActivity, ticking every 1000 ms and writing the
 * formatted remaining time into its timeTextView. When time runs out it shows an alert whose OK
 * action calls getExamData on the activity.
 */
package com.zenbevex.views

import com.ankushgrover.hourglass.Hourglass
import com.zenbevex.R
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.UtilityFunctions

class ExamCountdownTimer(private val activity: Orbit19AttendExamActivity,millis: Long):Hourglass(millis, 1000) {
    override fun onTimerTick(timeRemaining: Long) {
        activity.timeTextView.text = UtilityFunctions.timeLongFormatting(timeRemaining)
    }

    override fun onTimerFinish() {
        // The alert is shown only when a connection exists; offline, an error snackbar appears on
        // the exam scroll view instead.
        if (ConnectionDetector.isConnected(activity))
        {
            UtilityFunctions.showAlertOnActivity(
                context = activity,
                message = activity.getString(R.string.exam_time_limit_reached),
                positiveText = activity.getString(R.string.ok),
                negativeText = "",
                cancelableOuter = false,
                cancelableBack = true,
                okAction = {
                    activity.getExamData()
                },
                cancelAction = {})
        }
        else{
            ConnectionDetector.errorSnackbar(activity.attendExamScrollView,activity)
        }
    }
}
