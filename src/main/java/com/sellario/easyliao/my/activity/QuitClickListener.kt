/*
 * Opens a cancelable exit confirmation for SettingActivity. Confirming runs LogoutDialogListener
 * with this listener, which exposes the activity, and cancelling just dismisses the dialog.
 */
package com.sellario.easyliao.my.activity

import android.view.View
import com.sellario.easyliao.R
import com.sellario.easyliao.view.ExitAlertDialog

class QuitClickListener (val activity: SettingActivity): View.OnClickListener {
    override fun onClick(view: View?) {
        ExitAlertDialog.Builder(activity)
            .setCancelable(true)
            .setTitle(R.string.title_dialog)
            .setMessage("确定要退出吗？")
            .setPositiveButton(
                "确定",
                LogoutDialogListener(this)
            )
            .setNegativeButton("取消",CancelDialogListener)
            .show()
    }
}
