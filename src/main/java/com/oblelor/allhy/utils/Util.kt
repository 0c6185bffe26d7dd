/*
 * Reads the installed app's versionCode from the package manager, using the long form on newer
 * systems and the int form before that.
 */
package com.oblelor.allhy.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object Util {

    /**
     * The app's versionCode (compared with the server's android_version); 0 when unknown.
     */
    fun getAppVersion(context: Context?): Long {
        if (context == null) return 0L
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists only from API 28 on, so older systems get the int versionCode
            // widened to Long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                info.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // Here, as with a null context, the result is 0.
            0L
        }
    }
}
