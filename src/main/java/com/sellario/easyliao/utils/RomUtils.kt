package com.sellario.easyliao.utils

import android.os.Build

/**
 * Phone maker checks, by Build.MANUFACTURER.
 */
object RomUtils {

    fun isOppo(): Boolean = Build.MANUFACTURER.orEmpty().contains("oppo", ignoreCase = true)

    fun isVivo(): Boolean = Build.MANUFACTURER.orEmpty().contains("vivo", ignoreCase = true)
}
