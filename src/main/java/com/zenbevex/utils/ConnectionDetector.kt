/*
 * Reports whether the device has a usable network, and shows a long snackbar when it does not.
 * Both functions are stateless and need only a Context.
 */
package com.zenbevex.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.View

import com.google.android.material.snackbar.Snackbar
import com.zenbevex.R

object ConnectionDetector {

    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // On API 23 and up, the active network must report Wi-Fi, Ethernet or cellular transport.
        // Any other transport, or a missing network or capabilities, gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork ?: return false
            val capabilities = cm.getNetworkCapabilities(network) ?: return false

            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                else -> false
            }
        } else {
            // Older devices use the deprecated NetworkInfo, which also counts a connection still
            // being set up as connected.
            return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnectedOrConnecting
        }
    }


    fun errorSnackbar(coordinatorLayout: View, context: Context) {
        // The OK action's handler is empty, so tapping it only dismisses the snackbar.
        Snackbar.make(coordinatorLayout, context.getString(R.string.unable_to_connect), Snackbar.LENGTH_LONG)
            .setAction(context.getString(R.string.ok)) { }.show()
    }
}
