/*
 * Shared helpers whose only state is one progress-dialog slot. logout clears the whole prefs file,
 * which also wipes the permission flags that PermissionManager and SessionManager keep there.
 */
package com.zenbevex.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.text.Spanned
import android.view.KeyEvent
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import com.zenbevex.views.Orbit02LoginUserActivity

object UtilityFunctions {

    /**
     * One slot for the whole app: dismissProgressDialog closes whatever dialog is here, whichever
     * screen opened it.
     */
    @Suppress("DEPRECATION")
    private var progressDialog: ProgressDialog? = null

    @Suppress("DEPRECATION")
    fun showProgressDialog(context: Context) {
        // Closing any earlier dialog first leaves at most one tracked. The user can't cancel it,
        // so only dismissProgressDialog closes it.
        progressDialog?.dismiss()
        progressDialog = ProgressDialog(context).apply {
            setCancelable(false)
            show()
        }
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * One dialog for every message: the negative button shows only when negativeText is not empty.
     * cancelableOuter: closed by a touch outside; cancelableBack: closed by back.
     */
    fun showAlertOnActivity(
        context: Context,
        message: String,
        positiveText: String,
        negativeText: String,
        cancelableOuter: Boolean,
        cancelableBack: Boolean,
        okAction: () -> Unit,
        cancelAction: () -> Unit = {}
    ) {
        val builder = AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(positiveText) { _, _ -> okAction() }
        if (negativeText.isNotEmpty()) {
            builder.setNegativeButton(negativeText) { _, _ -> cancelAction() }
        }
        val dialog = builder.create()
        // Cancelable is true when either way out is wanted, and the outside touch is then set on
        // its own. Trace: outer true and back false allows touches, and back is eaten below; outer
        // false and back true allows back only; both false blocks both.
        dialog.setCancelable(cancelableOuter || cancelableBack)
        dialog.setCanceledOnTouchOutside(cancelableOuter)
        if (!cancelableBack) {
            // Returning true for the back key consumes it. cancelAction runs only from the
            // negative button, never when the dialog is cancelled.
            dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        }
        dialog.show()
    }

    /** True when the developer check is on and the device has developer options enabled. */
    fun checkDeveloperMode(context: Context): Boolean {
        // The check short-circuits, so the setting isn't read when Constants.checkDeveloper is
        // off; a missing setting counts as 0, meaning off.
        return Constants.checkDeveloper &&
                Settings.Global.getInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0
    }

    fun dpToPx(dp: Int, context: Context): Int {
        // Truncates, so 3 dp at density 2.625 is 7.875 and gives 7.
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    fun fromHtml(html: String): Spanned {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun getMimeType(path: String): String? {
        // Returns null when the path has no extension or MimeTypeMap doesn't know it; unit1.pdf
        // gives application/pdf.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path))
    }

    /** Clears the session and opens login, closing every activity of the task. */
    fun logout(activity: Activity) {
        // commit writes before login opens, so the new screen already sees empty prefs.
        activity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit()
        activity.startActivity(Intent(activity, Orbit02LoginUserActivity::class.java))
        activity.finishAffinity()
    }

    /** Milliseconds left as "mm:ss", e.g. 75000 gives "01:15". */
    fun timeLongFormatting(millis: Long): String {
        val seconds = millis / 1000
        // Minutes don't wrap at an hour and leftover milliseconds are dropped: 3,725,000 gives
        // "62:05" and 999 gives "00:00".
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}
