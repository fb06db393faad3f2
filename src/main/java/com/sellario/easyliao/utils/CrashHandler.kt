package com.sellario.easyliao.utils

import android.content.Context
import android.os.Build
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 本地崩溃处理：把崩溃信息写进日志和 files/crash 目录下的文件，然后交给之前的处理器
 * (whatever was the default handler when init ran, so the crash still ends the process the same
 * way and later handlers such as Bugly still see it).
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    private var context: Context? = null
    private var previous: Thread.UncaughtExceptionHandler? = null

    fun init(ctx: Context) {
        // once per application (tests start a new application each time in the same process)
        if (context === ctx.applicationContext) return
        context = ctx.applicationContext
        previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        try {
            val report = buildReport(thread, ex)
            Log.e(TAG, report)
            saveReport(report)
        } catch (e: Throwable) {
            // Saving the report must never hide the original crash.
        }
        previous?.uncaughtException(thread, ex)
    }

    private fun buildReport(thread: Thread, ex: Throwable): String {
        val sb = StringBuilder()
        sb.append("time=").append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())).append('\n')
        sb.append("thread=").append(thread.name).append('\n')
        sb.append("appVer=").append(DeviceUtil.getAppVerName()).append('\n')
        sb.append("model=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n')
        sb.append("os=").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n")
        sb.append(Log.getStackTraceString(ex))
        return sb.toString()
    }

    private fun saveReport(report: String) {
        val ctx = context ?: return
        val dir = File(ctx.filesDir, "crash")
        if (!dir.exists() && !dir.mkdirs()) return
        val name = "crash-" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date()) + ".txt"
        File(dir, name).writeText(report)
        // Only the newest reports are kept.
        dir.listFiles()?.sortedByDescending { it.name }?.drop(MAX_FILES)?.forEach { it.delete() }
    }

    companion object {
        private const val TAG = "CrashHandler"
        private const val MAX_FILES = 10
        private val handler by lazy { CrashHandler() }

        @JvmStatic
        fun getInstance(): CrashHandler = handler
    }
}
