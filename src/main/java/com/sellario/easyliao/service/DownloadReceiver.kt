/*
 * Applies DownloadService results to the update dialog on the handler's thread. onReceiveResult
 * forwards each result to handle. handle updates the progress, or on completion closes the dialog
 * and calls install, or on failure shows a toast and brings the update button back. install hands
 * the downloaded APK to the system installer. The dialog may be null, in which case only the toast
 * and the install happen.
 */
package com.sellario.easyliao.service

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.TextView
import com.sellario.easyliao.R
import com.sellario.easyliao.home.dialogs.UpdateDialog
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.view.MyToast
import java.io.File

/**
 * DownloadService的结果：进度写到更新对话框的进度条和百分比，完成后关闭对话框并打开安装界面，
 * 失败时提示并让“更新”按钮重新可点。
 */
class DownloadReceiver(private val activity: Activity, private val dialog: UpdateDialog?, private val handler: Handler) :
    ResultReceiver(handler) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // the results touch views: handle them on the handler's (main) thread whichever thread delivers them
        if (Looper.myLooper() == handler.looper) handle(resultCode, resultData)
        else handler.post { handle(resultCode, resultData) }
    }

    private fun handle(resultCode: Int, resultData: Bundle?) {
        when (resultCode) {
            DownloadService.UPDATE_PROGRESS -> {
                // Missing result data counts as 0%.
                val progress = resultData?.getInt(DownloadService.KEY_PROGRESS) ?: 0
                dialog?.progressBar?.progress = progress
                dialog?.tvProgress?.text = "$progress%"
            }
            DownloadService.DOWNLOAD_DONE -> {
                dialog?.progressBar?.progress = 100
                dialog?.tvProgress?.text = "100%"
                // The dialog is dismissed only while it is still showing.
                if (dialog != null && dialog.isShowing) dialog.dismiss()
                // Without a path the dialog still closes, but nothing is installed.
                val path = resultData?.getString(DownloadService.KEY_PATH) ?: return
                install(File(path))
            }
            DownloadService.DOWNLOAD_FAILED -> {
                MyToast.showText(activity.getString(R.string.download_failed))
                dialog?.let {
                    // The progress views are hidden and tv_update is shown again so another
                    // download can be started.
                    it.progressBar?.visibility = View.GONE
                    it.tvProgress?.visibility = View.GONE
                    it.findViewById<TextView>(R.id.tv_update)?.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun install(apk: File) {
        // No installer is started for an activity that is finishing.
        if (activity.isFinishing) return
        val intent = Intent(Intent.ACTION_VIEW)
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(activity, Constant.AUTHORITY, apk)
        } else {
            Uri.fromFile(apk)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }
}
