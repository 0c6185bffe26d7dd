/*
 * Draws a 1px grey separator under every child of a RecyclerView. getItemOffsets reserves a 1px
 * gap below each item, and onDraw then fills that gap with a rectangle spanning the list's width
 * inside its left and right padding.
 */
package com.oblelor.allhy.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A 1px grey line under each row of a vertical RecyclerView.
 */
class SimpleDividerItemDecoration(context: Context?) : RecyclerView.ItemDecoration() {

    private val height = 1
    private val paint = Paint().apply { color = Color.parseColor("#E5E5E5") }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, height)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The gap from getItemOffsets sits below the child's bottom margin, so the line starts
            // there and fills exactly the reserved pixel.
            val top = (child.bottom + params.bottomMargin).toFloat()
            c.drawRect(left, top, right, top + height, paint)
        }
    }
}
