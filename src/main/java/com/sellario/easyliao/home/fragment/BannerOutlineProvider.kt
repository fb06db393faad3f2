package com.sellario.easyliao.home.fragment

import android.graphics.Outline
import android.support.annotation.RequiresApi
import android.view.View
import android.view.ViewOutlineProvider

/** Rounded-rectangle outline of the home banner (used with clipToOutline). */
@RequiresApi(21)
class BannerOutlineProvider : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        val radius = 8 * view.resources.displayMetrics.density
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
