package com.sellario.easyliao.http.net

object ConfigUtil {
    val DEBUG = false
    val LOG_ENABLE = true//log控制开关
    val ON_LINE_URL = "https://app.service.example/"
    val DEBUG_URL = "http://test.service.example/"
    val DEV_URL = "http://dev-app.service.example/"
    val DEV_PRD = "http://test-prd18.service.example/"
    val TEST_PRD = "https://prd19.service.example/"

    @get:JvmName("baseUrlValue")
    val baseUrl: String
        get() = getBaseUrl()

    /**
     * DEBUG is false here, so this returns ON_LINE_URL; the helpers read it once.
     */
    fun getBaseUrl(): String {
        // the system property easyliao.baseUrl points the app at another server (the stand-in server on this machine)
        System.getProperty("easyliao.baseUrl")?.let { return it }
        return if (DEBUG) {
            TEST_PRD
        } else {
            ON_LINE_URL
        }
    }
}
