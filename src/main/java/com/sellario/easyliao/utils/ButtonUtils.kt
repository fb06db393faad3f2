package com.sellario.easyliao.utils

import android.os.SystemClock

object ButtonUtils {

    private const val INTERVAL_MS = 500L
    private var lastClickTime = 0L

    /**
     * true when called again within 500 ms of the last call that was let through
     */
    @Synchronized
    fun isFastDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < INTERVAL_MS) {
            return true
        }
        lastClickTime = now
        return false
    }
}
