package com.oblelor.allhy.wight

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import com.oblelor.allhy.activity.viewController.MarqueeTextViewClickListener
import com.oblelor.allhy.bean.NoticeBean

/**
 * Notice marquee: one single-line TextView per notice title, flipping to the next every 3 s while
 * attached (started by itself). A tap on a notice calls the listener with that notice's index.
 * The timer is its own rather than ViewFlipper's startFlipping, which also waits for the window to
 * report itself visible.
 */
class MarqueeTextView : ViewFlipper {

    /**
     * Re-posts itself through schedule(), which stops once fewer than two children remain.
     */
    private val flip = Runnable {
        if (childCount > 1) {
            showNext()
        }
        schedule()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** Replaces the shown notices with the titles of list. */
    fun setTextArraysAndClickListener(list: List<NoticeBean.DataBean>, listener: MarqueeTextViewClickListener) {
        // An empty list leaves no views and no flipping.
        removeAllViews()
        for (i in list.indices) {
            val tv = TextView(context)
            tv.text = list[i].notice_title
            tv.setSingleLine(true)
            tv.ellipsize = TextUtils.TruncateAt.END
            tv.gravity = Gravity.CENTER_VERTICAL
            // i is a fresh val on each pass, so each listener reports its own index.
            tv.setOnClickListener { v -> listener.onClick(v, i) }
            addView(tv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        schedule()
    }

    private fun schedule() {
        // Removing first keeps at most one flip pending, whoever calls schedule.
        removeCallbacks(flip)
        if (isAttachedToWindow && childCount > 1) {
            postDelayed(flip, FLIP_INTERVAL)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }

    override fun onDetachedFromWindow() {
        // No flip runs after detach; onAttachedToWindow starts it again.
        removeCallbacks(flip)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val FLIP_INTERVAL = 3000L
    }
}
