package com.oblelor.allhy.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.oblelor.allhy.activity.ImageShowActivity

/**
 * Added to a WebView as "imagelistner": the page script of HtmlUtil calls openImage with the
 * tapped image's URL, which opens it in ImageShowActivity.
 */
class JavascriptInterface(private val context: Context) {

    /**
     * Without this annotation the method is hidden from page script. Calls arrive on a WebView
     * background thread, not the main thread.
     */
    @android.webkit.JavascriptInterface
    fun openImage(img: String) {
        val intent = Intent(context, ImageShowActivity::class.java).putExtra("url", img)
        // Starting an activity from a non-activity context needs NEW_TASK, or startActivity
        // throws.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
