/*
 * Entry screen that waits two seconds, then routes the user and closes itself. The delayed task
 * sends a first-time user to the guide, a user with a valid stored token to the main screen, and
 * anyone else to login. It also requests storage and phone-state permissions when either is
 * missing. onActivityResult reads the device identifier once phone-state permission is held, and
 * onDestroy cancels the pending task.
 */
package com.sellario.easyliao.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.base.MainActivity
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.JudgeUtil
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.utils.permission.AndPermission
import com.sellario.easyliao.utils.permission.PermissionsChecker
import com.sellario.easyliao.view.MyToast
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseActivity() {
    private val TAG = "SplashActivity"
    // Identifies the permission request, so onActivityResult handles only its own result.
    private val REQUEST_CODE = 0x0111
    // Holds the posted Runnable so that onDestroy can remove that same instance.
    private var delayedStart: Runnable? = null

    override fun getLayoutId() = R.layout.activity_splash
    override fun getTAG() = TAG

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {

        img_signboard.postDelayed(Runnable {
            when {
                // The guide flag defaults to true, so a fresh install always shows the guide
                // first.
                SpUtil.getBoolean(Constant.USER_IS_FIRST_GUIDE, true) -> GuideActivity.skipTo(this, true)
                JudgeUtil.valid(SpUtil.getString(Constant.USER_REQUESTER_TOKEN)) -> MainActivity.skipTo(this)
                else -> {
                    LoginActivity.skipTo(this)
                }
            }
            //申请必需权限
            if (PermissionsChecker.instance.lacksPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)) {
                AndPermission.startActivityForResult(this, REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
            }
            finish()
        }.also { delayedStart = it }, 2000)
    }


    @SuppressLint("MissingPermission", "HardwareIds")
    private fun getDeviceIdFromSystem() {
        //<editor-fold desc="获取系统设备唯一标识码">
        val deviceId: String = if (Build.VERSION.SDK_INT < 26) {
            val tm = MyApplication.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            tm.deviceId
        } else {
            Build.getSerial()
        }
        SpUtil.putString(Constant.PHONE_DEVICE_ID, deviceId)
        //</editor-fold>
    }

    override fun onDestroy() {
        // Removes the pending route task if the screen is destroyed within the two-second wait, so
        // it cannot navigate afterwards.
        img_signboard.removeCallbacks(delayedStart)
        JudgeUtil.fixInputMethodManagerLeak(this)
        super.onDestroy()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            // A denied request closes the screen. A grant, or a return from the settings screen,
            // stores the device id only if phone-state permission is now held.
            if (resultCode == AndPermission.PERMISSIONS_DENIED) {
                finish()
            } else if (resultCode == AndPermission.PERMISSIONS_GRANTED) {
                //WRITE_EXTERNAL_STORAGE权限组不做判断
                PermissionsChecker.instance.lacksPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                //已授予READ_PHONE_STATE时获取设备标识码
                if (!PermissionsChecker.instance.lacksPermissions(Manifest.permission.READ_PHONE_STATE)) {
                    getDeviceIdFromSystem()
                }
            } else if (resultCode == AndPermission.PERMISSIONS_SETTING_BACK) {
                MyToast.showText("从设置权限返回")
                //WRITE_EXTERNAL_STORAGE权限组不做判断
                PermissionsChecker.instance.lacksPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                //已授予READ_PHONE_STATE时获取设备标识码
                if (!PermissionsChecker.instance.lacksPermissions(Manifest.permission.READ_PHONE_STATE)) {
                    getDeviceIdFromSystem()
                }
            }
        }
    }
}
