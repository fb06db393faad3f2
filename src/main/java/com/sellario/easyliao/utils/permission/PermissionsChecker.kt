package com.sellario.easyliao.utils.permission

import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import com.sellario.easyliao.base.MyApplication

/**
 * Tells whether runtime permissions are granted to the app.
 */
class PermissionsChecker private constructor() {

    /**
     * true when at least one of the permissions is not granted
     */
    fun lacksPermissions(vararg permissions: String): Boolean {
        return permissions.any { lacksPermission(it) }
    }

    private fun lacksPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(MyApplication.app, permission) != PackageManager.PERMISSION_GRANTED
    }

    companion object {
        private val checker = PermissionsChecker()

        /**
         * Kotlin: PermissionsChecker.instance; Java: PermissionsChecker.Companion.getInstance().
         * The property carries another JVM getter name so that getInstance() below, which some
         * Kotlin callers write, can exist next to it.
         */
        val instance: PermissionsChecker
            @JvmName("instanceValue") get() = checker

        fun getInstance(): PermissionsChecker = checker
    }
}
