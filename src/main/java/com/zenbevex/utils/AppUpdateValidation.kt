/*
 * Creates a fresh AppUpdateManager on every call. The info request finishes later on a callback,
 * so getUpdateChecker returns at once and the update screen, if any, appears afterwards.
 */
package com.zenbevex.utils

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/** Asks Google Play for a newer version and, when an immediate update is allowed, starts it. */
object AppUpdateValidation {

    private const val REQUEST_CODE_UPDATE = 501

    fun getUpdateChecker(activity: Activity) {
        val appUpdateManager = AppUpdateManagerFactory.create(activity)
        // Only a success listener is attached, so a failed lookup does nothing. The flow starts
        // only when an update exists and Play allows the immediate type.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                // The outcome of the flow comes back to the activity's onActivityResult with
                // REQUEST_CODE_UPDATE as its request code.
                appUpdateManager.startUpdateFlowForResult(info, activity,
                    AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), REQUEST_CODE_UPDATE)
            }
        }
    }
}
