/*
 * Sorts a runtime permission into granted, denied before, denied for good or never asked, and
 * tells the listener which. The never-asked case is told apart from denied for good by a boolean
 * stored under the permission's own name in the shared prefs file. UtilityFunctions.logout clears
 * that file.
 */
package com.zenbevex.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Tells which of four cases a runtime permission is in; the first request is remembered in prefs. */
class PermissionManager(context: Context) {

    private val sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

    fun checkPermission(activity: Activity, permission: String, listener: PermissionAskListener) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            listener.onPermissionPreviouslyDenied()
        } else if (!sharedPreferences.getBoolean(permission, false)) {
            // The flag is set before the listener runs. Trace: the first call sets it; a plain
            // denial then gives the rationale branch; a denial with don't-ask-again leaves no
            // rationale and the flag set, which reaches the last branch.
            sharedPreferences.edit().putBoolean(permission, true).apply()
            listener.onNeedPermission()
        } else {
            listener.onPermissionPreviouslyDeniedWithNeverAskAgain()
        }
    }

    interface PermissionAskListener {
        fun onNeedPermission()
        fun onPermissionPreviouslyDenied()
        fun onPermissionPreviouslyDeniedWithNeverAskAgain()
        fun onPermissionGranted()
    }
}
