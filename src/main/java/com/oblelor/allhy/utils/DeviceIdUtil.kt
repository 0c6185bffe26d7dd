package com.oblelor.allhy.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * An id for this device: ANDROID_ID, or when that is empty a random UUID kept in
 * SharedPreferences so it stays the same between runs.
 */
object DeviceIdUtil {

    private const val PREFS = "device_id"
    private const val KEY = "uuid"

    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // ANDROID_ID wins whenever it is present, so a saved UUID is only read while ANDROID_ID is
        // empty or null.
        if (!androidId.isNullOrEmpty()) return androidId
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val saved = prefs.getString(KEY, null)
        if (!saved.isNullOrEmpty()) return saved
        val id = UUID.randomUUID().toString()
        // apply() writes in the background; clearing app data loses the UUID and the next call
        // makes a new one.
        prefs.edit().putString(KEY, id).apply()
        return id
    }
}
