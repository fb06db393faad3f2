package com.sellario.easyliao.utils

import java.util.Locale

object UrlUtil {

    private val IMAGE_SUFFIXES = listOf(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp")

    /**
     * 是否以 http:// 或 https:// 开头
     */
    fun isUrlPrefix(url: String): Boolean {
        val lower = url.trim().lowercase(Locale.US)
        return lower.startsWith("http://") || lower.startsWith("https://")
    }

    /**
     * 地址（去掉参数后）是否以图片后缀结尾
     */
    fun isImageSuffix(url: String): Boolean {
        val path = url.trim().substringBefore('#').substringBefore('?').lowercase(Locale.US)
        return IMAGE_SUFFIXES.any { path.endsWith(it) }
    }
}
