/*
 * Shows the app version and links to the guide screen and to the privacy and user agreement pages,
 * and runs an update check when the version row is tapped. update() asks the server about the
 * current version name. When the reply says an update is needed, it stores the reply in
 * upDateBean. If storage permission is missing, it requests it; otherwise it opens the dialog. A
 * permission round trip comes back through onActivityResult, which reads upDateBean to open the
 * same dialog. The dialog's confirm action starts DownloadService with the APK URL and a
 * DownloadReceiver that holds the dialog.
 */
package com.sellario.easyliao.my.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.home.activity.GuideActivity
import com.sellario.easyliao.home.dialogs.UpdateDialog
import com.sellario.easyliao.home.model.UpDateBean
import com.sellario.easyliao.http.apis.UpdateApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.ConfigUtil
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.service.DownloadReceiver
import com.sellario.easyliao.service.DownloadService
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.FileUtils
import com.sellario.easyliao.utils.permission.AndPermission
import com.sellario.easyliao.utils.permission.PermissionsChecker
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.webview.WebViewCommonActivity
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {
    // Set by updateDialog before show(). The confirm Runnable reads this field when it runs, so
    // the DownloadReceiver gets whichever dialog is stored at that moment.
    private var updateDialog: UpdateDialog? = null
    // Identifies the storage-permission request, so onActivityResult ignores results from other
    // screens.
    private val REQUEST_CODE = 273
    // Keeps the last reply that needed an update, so it survives the permission screen. It stays
    // null if no check has succeeded, and then onActivityResult opens nothing.
    private var upDateBean: UpDateBean? = null

    override fun getTAG(): String {
        return TAG
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initView() {

        //获取当前版本号
        tv_about.setRightText("版本" + DeviceUtil.getAppVerName())

        // Each tap sends a new version request, so quick repeated taps send several.
        tv_about.setOnClickListener {
            //检测版本信息
            update()
        }

        //重新引导
        tv_new_introduce.setOnClickListener {
            GuideActivity.skipTo(this@AboutActivity, false)
        }

        //隐私协议
        tv_secret_about.setOnClickListener {
            // The hash-route path is appended to the base URL with no separator added.
            WebViewCommonActivity.skipTo(
                this@AboutActivity, ConfigUtil.getBaseUrl() +
                        "webcall-app/app/view/#/privacyPolicy"
            )
        }

        //用户协议
        tv_user_rules.setOnClickListener {
            WebViewCommonActivity.skipTo(
                this@AboutActivity, ConfigUtil.getBaseUrl() +
                        "webcall-app/app/view/#/userAgreement"
            )
        }

    }

    // Sends the platform flag 1 and the current version name. Only a reply whose
    // isNeedUpdateVersion is exactly the string "1" leads to a dialog or a permission request.
    private fun update() {
        //升级检查版本
        val updateApi = ApiHelper.getApi(UpdateApi::class.java)
        NetHelper.startNet(
            updateApi!!.upDateVersions(1, DeviceUtil.getAppVerName()),
            object : NetCallback<UpDateBean>() {
                override fun onFailure(error: HttpError) {
                    // Any failure ends in this toast, with no retry.
                    MyToast.showText("请您检查当前的网络是否正常")
                }

                override fun onSuccess(t: UpDateBean?) {

                    // A null reply, or any other flag value, does nothing, so the user gets no
                    // feedback that the app is current.
                    if (t != null && t.isNeedUpdateVersion == "1") {
                        // Stored before the permission request, because the reply is needed again
                        // once the permission result arrives.
                        upDateBean = t
                        //升级需要sd卡存储权限
                        if (PermissionsChecker.instance.lacksPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        ) {
                            //调用动态权限
                            AndPermission.startActivityForResult(
                                this@AboutActivity,
                                REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        } else {
                            //弹出更新升级框
                            updateDialog(t)
                        }
                    }
                }
            }, TAG
        )
    }

    // Without external storage it shows a toast and returns, so no dialog is built and the
    // previous updateDialog value is kept.
    private fun updateDialog(t: UpDateBean) {
        //是否有sd卡
        if (!FileUtils.instance.isExternalStorageAvailable) {
            MyToast.showText(this.getString(R.string.no_sd_card))
            return
        }
        // The force flag passed is true only when isForceInstall equals 0.
        updateDialog = UpdateDialog(
            this@AboutActivity,
            //是否强制升级
            t.isForceInstall == 0,
            t.appVersionNumber,
            //升级描述
            t.appVersionIntroduction,
            object : Runnable {
                override fun run() {
                    // Posting to the view's queue runs the service start and the Handler creation
                    // on the main thread, so the Handler binds to the main looper.
                    tv_about.post {
                        val intent = Intent(this@AboutActivity, DownloadService::class.java)
                        // The URL is trimmed of surrounding spaces, and a null apkUrl is passed on
                        // as null.
                        intent.putExtra("url", t.apkUrl?.trim())
                        intent.putExtra(
                            "receiver", DownloadReceiver(
                                this@AboutActivity, updateDialog, Handler()
                            )
                        )
                        startService(intent)
                    }
                }
            })
        // Not null here, because it was assigned just above.
        updateDialog!!.show()

    }

    // Both handled result codes check the permission again instead of trusting the code, and both
    // need a stored reply. If either check fails, the result is dropped without a message.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            //权限管理
            when (resultCode) {
                AndPermission.PERMISSIONS_GRANTED -> {
                    //用户通过了权限的开启
                    if (!PermissionsChecker.instance.lacksPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) &&
                        upDateBean != null
                    ) {
                        updateDialog(upDateBean!!)
                    }
                }
                // Returned from the system settings page; the toast shows even when the permission
                // is still missing.
                AndPermission.PERMISSIONS_SETTING_BACK -> {
                    //从设置页面返回
                    MyToast.showText("从设置权限返回")
                    if (!PermissionsChecker.instance.lacksPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) &&
                        upDateBean != null
                    ) {
                        updateDialog(upDateBean!!)

                    }
                }
            }

        }
    }

    companion object {
        private val TAG = "AboutActivity"
        /**
         * Starts the screen with no extras.
         */
        fun skipTo(activity: Activity) {
            val intent = Intent(activity, AboutActivity::class.java)
            activity.startActivity(intent)
        }
    }


}
