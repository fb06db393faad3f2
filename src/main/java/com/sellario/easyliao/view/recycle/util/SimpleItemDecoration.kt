/*
 * Draws a one-pixel line in a fixed light grey under each row except the adapter's last row, and
 * reserves that pixel below those rows. The line spans the list's own padding plus insets set in
 * dp.
 */
package com.sellario.easyliao.view.recycle.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A 1-px divider line under every row but the last, inset from the left and right by the given
 * paddings (dp). getInstance gives a new decoration each time, so lists never share one.
 */
class SimpleItemDecoration private constructor(context: Context?) : RecyclerView.ItemDecoration() {

    /**
     * Without a context, density is 1, so dp values are used as pixels.
     */
    private val density = context?.resources?.displayMetrics?.density ?: 1f
    private val paint = Paint().apply { color = 0xFFECECEC.toInt() }
    private var paddingLeft = 0
    private var paddingRight = 0

    fun setPaddingLeft(dp: Int): SimpleItemDecoration {
        // 16 dp at density 2.75 becomes 44 px.
        paddingLeft = Math.round(dp * density)
        return this
    }

    fun setPaddingRight(dp: Int): SimpleItemDecoration {
        paddingRight = Math.round(dp * density)
        return this
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // The range excludes the last row, NO_POSITION and an empty adapter.
        outRect.set(0, 0, 0, if (position in 0 until count - 1) 1 else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + paddingLeft
        val right = parent.width - parent.paddingRight - paddingRight
        val count = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position < 0 || position >= count - 1) continue
            // translationY is added so the line follows rows that are moving in an animation.
            val top = child.bottom + Math.round(child.translationY)
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + 1).toFloat(), paint)
        }
    }

    companion object {
        fun getInstance(context: Context?): SimpleItemDecoration = SimpleItemDecoration(context)
    }
}
