/*
 * Settings screen that routes its rows to the account, about and account-destroy screens and
 * starts logout through QuitClickListener. loginState and hasLoginOut are public so that
 * LogoutDialogListener can call them in sequence before the logout request, and oldToken is the
 * field that listener writes. Both requests need a stored company ID; without one they pass null
 * to NetHelper.startNet instead of a call.
 */
package com.sellario.easyliao.my.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.http.apis.LoginApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.SpUtil
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * @功能描述 设置页面
 */
class SettingActivity : BaseActivity() {
    companion object {
        private const val TAG = "SettingActivity"

        fun skipTo(activity: Activity) {
            val intent = Intent(activity, SettingActivity::class.java)
            activity.startActivity(intent)
        }
    }

    // Set by LogoutDialogListener just before the logout request and read back there to build it.
    var oldToken: String? = null
    private val deviceId: String
    // Computed once at construction, so the same ID goes with every login-state report from this
    // instance.
    init {
        deviceId=DeviceUtil.getAppDeviceId().toString()
    }

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun getTAG(): String = TAG

    override fun initView() {
        titleBar.apply {
            setTitleContent("设置")
        }
        tv_account.apply {
            setOnClickListener{AccountAndSafeActivity.skipTo(this@SettingActivity)}
        }
        tv_about.apply {
            setRightText("版本${DeviceUtil.getAppVerName()}")
            setOnClickListener { AboutActivity.skipTo(this@SettingActivity) }
        }
        tv_destroy.apply {
            setOnClickListener { AccountDestroyActivity.skipTo(this@SettingActivity) }
        }
        tv_quit_login.apply {
            setOnClickListener (QuitClickListener(this@SettingActivity))
        }
    }

    fun loginState(){
        // Reports a loginFlag of "0" for this user and device; the result surfaces only on
        // failure, through LoginStateCallback.
        val requestBody = JsonObject()
        requestBody.addProperty("userId", SpUtil.getString(Constant.USER_ID))
        requestBody.addProperty("loginFlag", "0")
        requestBody.addProperty("deviceId", deviceId)

        val companyId = SpUtil.getString(Constant.COMPANY_ID)
         NetHelper.startNet(if (companyId!=null){
             ApiHelper.getApi(LoginApi::class.java)!!.loginState(companyId,requestBody)
         }else{
             null
         },LoginStateCallback(), getTAG())
    }

    fun hasLoginOut(){
        val requestBody = JsonObject()
        // Sends the stored "deviceToken" value, which may be null, in which case Gson writes the
        // property as JSON null.
        requestBody.addProperty("deviceToken",  SpUtil.getString("deviceToken"))
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        NetHelper.startNet(if (companyId!=null){
            ApiHelper.getApi(LoginApi::class.java)!!.hasLoginOut(companyId,requestBody)
        }else{
            null
        },HasLoginOutCallback(), getTAG())
    }
}
