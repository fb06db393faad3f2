/*
 * Singleton of server addresses and switches; baseUrl returns DEBUG_URL when DEBUG is true and
 * ON_LINE_URL otherwise, so with DEBUG fixed at false it yields ON_LINE_URL.
 */
package com.sellario.easyliao.utils

object ConfigUtil {
    val DEBUG = false

    /** 日志开关  */
    var LOG_ENABLE = true
        private set

    var ON_LINE_URL: String = "https://app.chat-service.example/" //正式服
        private set

    var DEBUG_URL: String = "https://test.chat-service.example/" //测试服
        private set

    var DEV_URL: String = "http://dev-app.chat-service.example/" //测试服
        private set

    var DOWNLOAD_BASE_URL = "http://media.download-host.example/"
        private set

    val baseUrl: String
        get() = if (DEBUG) DEBUG_URL else ON_LINE_URL
}
