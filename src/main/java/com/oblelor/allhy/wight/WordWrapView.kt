/*
 * Flow layout: onMeasure and onLayout run the same wrapping walk over the non-GONE children, with
 * an 8dp gap between items and between rows, so the measured size matches where the children end
 * up. A child moves to a new row only when something already sits on the current row, so a child
 * wider than the row still takes a row of its own instead of leaving an empty row behind.
 */
package com.oblelor.allhy.wight

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/** Lays its children left to right and wraps onto a new row when the next child does not fit. */
class WordWrapView : ViewGroup {

    private val spacing: Int = (8 * resources.displayMetrics.density).toInt()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // With no width limit nothing ever wraps and all children share one row.
        val maxWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var rowHeight = 0
        var height = 0
        var usedWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val w = child.measuredWidth
            // Example: maxWidth 200 and spacing 8 with children 120 and 90 wide; after the first
            // child x is 128, and 128 + 90 = 218 > 200, so the second starts a new row.
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight + spacing
                x = 0
                rowHeight = 0
            }
            x += w + spacing
            // x already includes a trailing gap after the last child, so it is taken off before
            // the widest row is recorded.
            usedWidth = maxOf(usedWidth, x - spacing)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        height += rowHeight
        val width = if (widthMode == MeasureSpec.EXACTLY) MeasureSpec.getSize(widthMeasureSpec)
        else usedWidth + paddingLeft + paddingRight
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The right edge inside the padding in local coordinates; since x starts at paddingLeft,
        // the wrap test is the same as onMeasure's when the view gets the width it measured.
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val w = child.measuredWidth
            val h = child.measuredHeight
            if (x > paddingLeft && x + w > maxRight) {
                x = paddingLeft
                y += rowHeight + spacing
                rowHeight = 0
            }
            child.layout(x, y, x + w, y + h)
            x += w + spacing
            rowHeight = maxOf(rowHeight, h)
        }
    }
}
