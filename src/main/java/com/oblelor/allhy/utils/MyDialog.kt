package com.oblelor.allhy.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * Bottom popup dialogs. Every call builds and shows a new PopupWindow holding the given view.
 */
class MyDialog {

    fun showSettingDialog(context: Context?, view: View?): PopupWindow? {
        if (view == null) return null
        // The callers reuse one content view for each new popup; it can have only one parent.
        (view.parent as? ViewGroup)?.removeView(view)
        // Focusable, so back and outside taps dismiss it; the transparent background is set so
        // outside touches dismiss while the view keeps its own look.
        val popup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.isOutsideTouchable = true
        val activity = findActivity(context)
        // A finishing activity, or a context with no activity behind it, gets nothing shown, but
        // the popup is still returned.
        if (activity != null && !activity.isFinishing) {
            popup.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
        }
        return popup
    }

    private fun findActivity(context: Context?): Activity? {
        var c = context
        // Unwraps wrappers such as ContextThemeWrapper until an Activity turns up.
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
