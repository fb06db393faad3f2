package com.sellario.easyliao.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * In a full-screen or translucent-status window, adjustResize does not shrink the content when
 * the soft keyboard opens. This keeps the first child of the content view as tall as the part of
 * the window the keyboard leaves visible.
 */
class AndroidBug5497Workaround private constructor(activity: Activity) {

    private val child: View? = (activity.findViewById<View>(android.R.id.content) as? FrameLayout)?.getChildAt(0)
    private var usableHeightPrevious = 0

    init {
        child?.viewTreeObserver?.addOnGlobalLayoutListener { resizeChild() }
    }

    private fun resizeChild() {
        val view = child ?: return
        val usableHeightNow = computeUsableHeight(view)
        if (usableHeightNow == usableHeightPrevious) return
        val fullHeight = view.rootView.height
        val keyboardHeight = fullHeight - usableHeightNow
        val params = view.layoutParams ?: return
        // More than a quarter of the window hidden means the keyboard is up.
        params.height = if (keyboardHeight > fullHeight / 4) usableHeightNow else ViewGroup.LayoutParams.MATCH_PARENT
        view.requestLayout()
        usableHeightPrevious = usableHeightNow
    }

    private fun computeUsableHeight(view: View): Int {
        val r = Rect()
        view.getWindowVisibleDisplayFrame(r)
        // bottom, not height: in a full-screen window the frame starts at the top of the screen.
        return r.bottom
    }

    companion object {
        @JvmStatic
        fun assistActivity(activity: Activity) {
            AndroidBug5497Workaround(activity)
        }
    }
}
