package com.sellario.easyliao.utils.permission

import android.app.Activity
import android.content.Intent

/**
 * Asks for runtime permissions through the transparent PermissionActivity. The caller gets one of
 * the three result codes below in onActivityResult under its own request code.
 */
class AndPermission private constructor() {

    companion object {
        /** all permissions granted */
        val PERMISSIONS_GRANTED = Activity.RESULT_FIRST_USER
        /** at least one permission refused */
        val PERMISSIONS_DENIED = Activity.RESULT_FIRST_USER + 1
        /** the user was sent to the app's system settings and came back */
        val PERMISSIONS_SETTING_BACK = Activity.RESULT_FIRST_USER + 2

        fun startActivityForResult(activity: Activity, requestCode: Int, vararg permissions: String) {
            val intent = Intent(activity, PermissionActivity::class.java)
            intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, arrayOf<String>(*permissions))
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
