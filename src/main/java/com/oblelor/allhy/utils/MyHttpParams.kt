package com.oblelor.allhy.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import com.kymjs.rxvolley.client.HttpParams

/**
 * Request parameters with the common ones every call sends: platform and the app's versionCode.
 * No token or device_token is added here; a null context adds nothing.
 */
class MyHttpParams(ctx: Context?) : HttpParams() {
    init {
        // With a null context not even platform is sent.
        if (ctx != null) {
            put("platform", "android")
            try {
                val info = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
                // getLongVersionCode also carries versionCodeMajor on API 28 and up; it is sent as
                // a decimal string.
                put("version", PackageInfoCompat.getLongVersionCode(info).toString())
            } catch (e: PackageManager.NameNotFoundException) {
                // no version known: the parameter is left out
            }
        }
    }
}
