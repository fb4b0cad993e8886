/*
 * Concatenates seven Build fields without separators and turns the UTF-8 bytes into a name-based
 * version 3 UUID, returned in the usual 36-character form.
 */
package com.zenbevex.utils

import android.os.Build
import java.util.UUID

object UniqueID {

    /** An id made from the device's build fields: the same on every call and every install. */
    fun getDeviceUniqueID(): String {
        val device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE +
                Build.MANUFACTURER + Build.MODEL + Build.PRODUCT
        return UUID.nameUUIDFromBytes(device.toByteArray()).toString()
    }
}
