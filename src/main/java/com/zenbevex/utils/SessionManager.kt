/*
 * Stores three permission answers as booleans in the shared prefs file. Each getter reads false
 * until its setter has run, and again after logout clears the file.
 */
package com.zenbevex.utils

import android.content.Context

/** Remembers the answers to the audio and storage permission requests. */
class SessionManager(context: Context) {

    private val sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

    fun isAudioRecordPermissionGranted(): Boolean = sharedPreferences.getBoolean(KEY_AUDIO, false)

    fun isReadStoragePermission(): Boolean = sharedPreferences.getBoolean(KEY_READ_STORAGE, false)

    fun isWriteStoragePermissionGranted(): Boolean = sharedPreferences.getBoolean(KEY_WRITE_STORAGE, false)

    fun setAudioPermission(granted: Boolean) {
        // apply updates memory at once and writes to disk later, so a getter called right after a
        // setter already sees the new value.
        sharedPreferences.edit().putBoolean(KEY_AUDIO, granted).apply()
    }

    fun setReadStoragePermission(granted: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_READ_STORAGE, granted).apply()
    }

    fun setWriteStoragePermission(granted: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_WRITE_STORAGE, granted).apply()
    }

    companion object {
        /**
         * These keys differ from PermissionManager's, which uses the permission name itself, so
         * the two sets never overwrite each other.
         */
        private const val KEY_AUDIO = "orbit_prefs_permission_audio"
        private const val KEY_READ_STORAGE = "orbit_prefs_permission_read_storage"
        private const val KEY_WRITE_STORAGE = "orbit_prefs_permission_write_storage"
    }
}
