package com.sellario.easyliao.view.SmoothListView

import android.content.Context
import android.support.design.widget.CollapsingToolbarLayout
import android.util.AttributeSet

/**
 * CollapsingToolbarLayout that tells a listener when its scrim (the collapsed toolbar look)
 * shows or hides.
 */
class XCollapsingToolbarLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CollapsingToolbarLayout(context, attrs, defStyleAttr) {

    private var onScrimsListener: OnScrimsListener? = null
    private var isScrimsShown = false

    fun setOnScrimsListener(listener: OnScrimsListener?) {
        onScrimsListener = listener
    }

    override fun setScrimsShown(shown: Boolean, animate: Boolean) {
        super.setScrimsShown(shown, animate)
        // only changes are reported
        if (isScrimsShown != shown) {
            isScrimsShown = shown
            onScrimsListener?.onScrimsStateChange(this, shown)
        }
    }

    interface OnScrimsListener {
        fun onScrimsStateChange(layout: XCollapsingToolbarLayout?, shown: Boolean)
    }
}
