package com.sellario.easyliao.utils

import com.sellario.easyliao.base.MyApplication
import java.util.Locale

/**
 * Screen sizes and dp to px conversion, from the resources of the application.
 *
 * Java callers pass ints to dip2px and get the Int overload. widthInPx and statusBarHeight are
 * also offered as properties under other JVM getter names.
 */
object DensityUtil {

    private val metrics
        get() = MyApplication.app.resources.displayMetrics

    /**
     * dp转px，四舍五入
     */
    fun dip2px(dp: Float): Int {
        return (dp * metrics.density + 0.5f).toInt()
    }

    fun dip2px(dp: Int): Int = dip2px(dp.toFloat())

    /**
     * 屏幕宽度（像素）
     */
    fun getWidthInPx(): Int = metrics.widthPixels

    /**
     * 屏幕高度（像素）
     */
    fun getHeightInPx(): Int = metrics.heightPixels

    /**
     * 状态栏高度（像素），系统没有给出时按25dp计算
     */
    fun getStatusBarHeight(): Int {
        val resources = MyApplication.app.resources
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (id > 0) {
            val height = resources.getDimensionPixelSize(id)
            if (height > 0) return height
        }
        return dip2px(25f)
    }

    /**
     * 语音时长：毫秒转成 m:ss（一小时以上为 h:mm:ss）
     */
    fun formatTime(ms: Long): String {
        val totalSeconds = if (ms > 0) ms / 1000 else 0
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%d:%02d", minutes, seconds)
        }
    }

    val widthInPx: Int
        @JvmName("widthInPxValue") get() = getWidthInPx()

    val statusBarHeight: Int
        @JvmName("statusBarHeightValue") get() = getStatusBarHeight()
}
