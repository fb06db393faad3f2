package com.sellario.easyliao.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log

/**
 * 桌面图标角标。Only launchers with a public badge interface are served (Huawei/Honor, vivo, and
 * the BADGE_COUNT_UPDATE broadcast of Samsung, LG and others); elsewhere this does nothing.
 */
object AppShortCutUtil {

    private const val TAG = "AppShortCutUtil"

    fun setCount(count: Int, ctx: Context?) {
        val context = ctx?.applicationContext ?: return
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component?.className ?: return
        val number = Math.max(0, Math.min(count, 99))
        val maker = Build.MANUFACTURER.orEmpty().lowercase()
        try {
            when {
                maker.contains("huawei") || maker.contains("honor") -> {
                    val extras = Bundle()
                    extras.putString("package", context.packageName)
                    extras.putString("class", launcher)
                    extras.putInt("badgenumber", number)
                    context.contentResolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                            "change_badge", null, extras)
                }
                maker.contains("vivo") -> {
                    val intent = Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM")
                    intent.putExtra("packageName", context.packageName)
                    intent.putExtra("className", launcher)
                    intent.putExtra("notificationNum", number)
                    context.sendBroadcast(intent)
                }
                else -> {
                    val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
                    intent.putExtra("badge_count", number)
                    intent.putExtra("badge_count_package_name", context.packageName)
                    intent.putExtra("badge_count_class_name", launcher)
                    context.sendBroadcast(intent)
                }
            }
        } catch (e: Exception) {
            // The launcher has no badge support.
            Log.w(TAG, "badge not supported: " + e.message)
        }
    }
}
