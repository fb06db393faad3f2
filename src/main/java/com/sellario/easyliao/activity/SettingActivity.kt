/*
 * Settings screen with links to account, about and logout, plus a switch that mirrors a
 * server-side notification setting for this user and device. notificationStatus fetches that
 * setting on first load and again each time the screen is restarted. It caches the record id under
 * the ID preference key and sets the switch. Flipping the switch calls openOrCloseNotification,
 * which posts the chosen state with the cached id, and NotificationToggleCallback then stores the
 * id from the reply.
 */
package com.sellario.easyliao.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.apis.MsgApi
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.model.NoticeBean
import com.sellario.easyliao.net.ApiHelper
import com.sellario.easyliao.net.BaseEntity
import com.sellario.easyliao.net.HttpError
import com.sellario.easyliao.net.NetCallback
import com.sellario.easyliao.net.NetHelper
import com.sellario.easyliao.utils.ActivityManageUtil
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.SpUtil
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * 设置页
 */
class SettingActivity : BaseActivity() {

    companion object {
        private const val TAG = "SettingActivity"
        fun skipTo(activity: Activity) {
            activity.startActivity(Intent(activity, SettingActivity::class.java))
        }
    }

    private var isFirst: Boolean? = true
    private var isDataFirst: Boolean? = true

    override fun getLayoutId() = R.layout.activity_setting
    override fun getTAG() = TAG

    override fun initView() {
        titleBar.setTitleContent("设置")
        tv_account.setOnClickListener {
            AccountAndSafeActivity.skipTo(this)
        }
        // This listener also fires when notificationStatus sets isChecked in code. Loading a
        // status that differs from the current switch position therefore sends a toggle request
        // with that same state.
        tv_message_notify.switch.setOnCheckedChangeListener { button, b ->
            openOrCloseNotification(b)
        }
        tv_about.setRightText("版本" + DeviceUtil.appVerName)
        tv_about.setOnClickListener {
            AboutActivity.skipTo(this)
        }
        tv_quit_login.setOnClickListener {
            // Logout removes only the requester token and chosen-account keys; other preferences,
            // such as the user id, are kept.
            SpUtil.spEditor.remove(Constant.USER_REQUESTER_TOKEN).remove(Constant.USER_CHOOSE_ACCOUNT).apply()
            LoginActivity.skipTo(this)
            ActivityManageUtil.finishAllActivity()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        //查询 添加通知 是否开启
        notificationStatus()
    }

    // Fetches the status again so the switch matches the server after the user comes back from
    // another screen.
    override fun onRestart() {
        super.onRestart()
        //回退界面后查询 添加通知 是否开启
        notificationStatus()
    }

    private fun notificationStatus() {
        val json = JsonObject()
        json.addProperty("userId", SpUtil.getString(Constant.USER_ID))
        json.addProperty("deviceId", DeviceUtil.appDeviceId)
        val msApi = ApiHelper.getApi(MsgApi::class.java)!!
        NetHelper.startNet(msApi.getNotificationStatus(json), object : NetCallback<NoticeBean>() {
            override fun onSuccess(t: NoticeBean?) {
                // A null reply or null id throws inside this block and is swallowed by the catch,
                // so the switch keeps its position.
                try {
                    // isDataFirst is true for a null reply or one whose toString is empty. The
                    // branch then stores an empty ID, and otherwise the reply's id.
                    isDataFirst = (t == null) || (t.toString() == "")
                    if (isDataFirst!!) {
                        SpUtil.putString("ID", "")
                    } else {
                        SpUtil.putString("ID", t!!.id!!)
                    }
                    SpUtil.putString("ID", t!!.id!!)
                    // The switch is on only when state is the string "1"; any other value turns it
                    // off.
                    tv_message_notify.switch.isChecked = t.state == "1"
                } catch (e: NullPointerException) {

                }
            }

            override fun onFailure(error: HttpError) {
            }
        }, TAG)
    }

    /**
     *  @param b true 开启(state=1)，false 关闭(state=0)
     */
    private fun openOrCloseNotification(b: Boolean) {
        if (isFirst!!) {
            isFirst = !isFirst!!
        }
        val api: Observable<BaseEntity<NoticeBean>>
        // Both branches build the same openNotification request and differ only in state: "1" to
        // enable, "0" to disable. The id is whatever the last status or toggle reply stored.
        if (b) {
            val json = JsonObject()
            json.addProperty("userId", SpUtil.getString(Constant.USER_ID))
            json.addProperty("deviceId", DeviceUtil.appDeviceId)
            json.addProperty("state", "1")
            json.addProperty("id", SpUtil.getString("ID"))
            val msApi = ApiHelper.getApi(MsgApi::class.java)!!
            api = msApi.openNotification(json)
        } else {
            val json = JsonObject()
            json.addProperty("userId", SpUtil.getString(Constant.USER_ID))
            json.addProperty("deviceId", DeviceUtil.appDeviceId)
            json.addProperty("state", "0")
            json.addProperty("id", SpUtil.getString("ID"))
            val msApi = ApiHelper.getApi(MsgApi::class.java)!!
            api = msApi.openNotification(json)
        }
        NetHelper.startNet(api, NotificationToggleCallback(), TAG)
    }
}
