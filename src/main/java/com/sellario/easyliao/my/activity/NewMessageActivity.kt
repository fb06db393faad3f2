/*
 * Shows four notification switches for the current user and device and keeps them in step with the
 * server. Each time the screen is set up or resumed, the status list is fetched; each entry sets
 * one switch and stores that entry's server id in SpUtil under a key tied to its type code.
 * Toggling a switch posts its type code, a state of "1" or "0" and the stored id through
 * openNotification. The id from the reply overwrites the stored one, so each later toggle of that
 * type sends the id the server returned last.
 */
package com.sellario.easyliao.my.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.my.model.NoticeBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MySetItemView
import com.sellario.easyliao.view.TitleBar

import io.reactivex.Observable

/**
 * Its four switches, tv_crm_msg, tv_out_msg, tv_online_msg and tv_visitor_msg, map to type codes
 * "1", "2", "5" and "20" and to the stored keys CRM_ID, OUT_ID, ON_LINE_ID and VISITOR_NOTICE_ID.
 */
class NewMessageActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_new_message
    }

    override fun getTAG(): String {
        return TAG
    }

    companion object {

        private const val TAG = "NewMessageActivity"

        /**
         * Starts this screen with a plain explicit intent; no extras are passed, because all
         * inputs come from SpUtil and DeviceUtil.
         */
        fun skipTo(activity: Activity) {
            activity.startActivity(Intent(activity, NewMessageActivity::class.java))
        }
    }
    /**
     * Scratch flag rewritten for every matching entry in notificationStatus. It holds nothing
     * between entries or between calls.
     */
    private var isDataFirst: Boolean? = true

    /**
     * Each listener passes the new checked state to the toggle method for that switch's type, so
     * any change of checked state sends a request.
     */
    override fun initView() {
        findViewById<TitleBar>(R.id.titleBar).setTitleContent("新消息提醒")
        findViewById<MySetItemView>(R.id.tv_crm_msg).switch.setOnCheckedChangeListener{ _, isChecked ->
            openOrCloseCRMNotification(isChecked)
        }
        findViewById<MySetItemView>(R.id.tv_online_msg).switch.setOnCheckedChangeListener{ _, isChecked ->
            openOrCloseOnLineNotification(isChecked)
        }
        findViewById<MySetItemView>(R.id.tv_out_msg).switch.setOnCheckedChangeListener{ _, isChecked ->
            openOrCloseCallNotification(isChecked)
        }
        findViewById<MySetItemView>(R.id.tv_visitor_msg).switch.setOnCheckedChangeListener{ _, isChecked ->
            openOrCloseVisitorNotification(isChecked)
        }
    }

    /**
     * The same fetch runs here and in onResume, so switches and stored ids are reloaded whenever
     * the screen comes back to the front.
     */
    override fun initData(savedInstanceState: Bundle?) {
        notificationStatus()//消息提醒
    }
    override fun onResume() {
        super.onResume()
        notificationStatus()
    }
    private fun notificationStatus(){
        // The company id, user id and device id are all forced non-null. If any is missing, an
        // exception is thrown before the request starts.
        val api = ApiHelper.getApi(MsgApi::class.java)!!
        //获取消息提醒接口获取之前的数据
        NetHelper.startNet(api.getNotificationStatus(SpUtil.getString(Constant.COMPANY_ID)!!,SpUtil.getString(Constant.USER_ID)!!,DeviceUtil.getAppDeviceId()!!), object : NetCallback<List<NoticeBean>>(){
            // Each entry carries a type code tied to one switch and one stored id key: "1" CRM_ID,
            // "2" OUT_ID, "5" ON_LINE_ID, "20" VISITOR_NOTICE_ID. Other codes are ignored.
            override fun onSuccess(t: List<NoticeBean>?) {
                try {
                    // A null list throws here and lands in the catch below, so no switch changes.
                    // An exception part way through leaves earlier switches set and later ones
                    // untouched.
                    for (notice in t!!){
                        if (notice.type=="1"){
                            // A null id and an empty id are treated alike. Both end up storing ""
                            // for this type.
                            if (notice.id==null||notice.id==""){
                                isDataFirst=true
                            }else{
                                isDataFirst=false
                            }
                            // For example, an entry of type "1" with id "" and state "1" stores
                            // CRM_ID as "" and leaves tv_crm_msg checked.
                            if (isDataFirst!!)
                                SpUtil.putString("CRM_ID","")
                             else
                                SpUtil.putString("CRM_ID",notice.id!!)
                                // Runs whether or not an id was found. Only state "1" checks the
                                // switch; any other value, including null, unchecks it.
                                findViewById<MySetItemView>(R.id.tv_crm_msg).switch.isChecked=notice.state=="1"
                        }
                        if (notice.type=="2"){
                            if (notice.id==null||notice.id==""){
                                isDataFirst=true
                            }else{
                                isDataFirst=false
                            }
                            if (isDataFirst!!)
                                SpUtil.putString("OUT_ID","")
                            else
                                SpUtil.putString("OUT_ID",notice.id!!)
                            // For example, state "0" unchecks tv_out_msg; the OUT_ID stored just
                            // above is still updated.
                            findViewById<MySetItemView>(R.id.tv_out_msg).switch.isChecked=notice.state=="1"
                        }
                        if (notice.type=="5"){
                            if (notice.id==null||notice.id==""){
                                isDataFirst=true
                            }else{
                                isDataFirst=false
                            }
                            if (isDataFirst!!)
                                SpUtil.putString("ON_LINE_ID","")
                            else
                                SpUtil.putString("ON_LINE_ID",notice.id!!)
                            // Any state other than "1" leaves the online switch unchecked.
                            findViewById<MySetItemView>(R.id.tv_online_msg).switch.isChecked=notice.state=="1"
                        }
                        if (notice.type=="20"){
                            if (notice.id==null||notice.id==""){
                                isDataFirst=true
                            }else{
                                isDataFirst=false
                            }
                            if (isDataFirst!!)
                                SpUtil.putString("VISITOR_NOTICE_ID","")
                            else
                                SpUtil.putString("VISITOR_NOTICE_ID",notice.id!!)
                            // The last entry of a given type in the list decides both the stored
                            // id and the switch.
                            findViewById<MySetItemView>(R.id.tv_visitor_msg).switch.isChecked=notice.state=="1"
                        }
                    }
                }catch (e:java.lang.NullPointerException){}

            }

            // Failure is ignored. The switches keep their current positions and the stored ids
            // keep their last values.
            override fun onFailure(error: HttpError) {
            }
        }, TAG)
    }
    //消息开关  1--s开 0---关
    private fun openOrCloseOnLineNotification(isOn:Boolean){
        // Both branches build the same body. They differ only in state: "1" when switched on, "0"
        // when switched off.
        val observable:Observable<BaseEntity<NoticeBean>>
        if (isOn) {
            val params = JsonObject()
            params.addProperty("userId", SpUtil.getString(Constant.USER_ID))
            params.addProperty("deviceId", DeviceUtil.getAppDeviceId())
            params.addProperty("state", "1")
            params.addProperty("type", "5")
            // Sends the id saved by the last fetch or toggle of type "5". It is "" if the server
            // had none.
            params.addProperty("id", SpUtil.getString("ON_LINE_ID"))
            // Company id is forced non-null and throws if absent. The user id and device id are
            // added as they are, even if null.
            observable = ApiHelper.getApi(MsgApi::class.java)!!.openNotification(SpUtil.getString(Constant.COMPANY_ID)!!, params)
        } else {
            val params = JsonObject()
            params.addProperty("userId", SpUtil.getString(Constant.USER_ID))
            params.addProperty("deviceId", DeviceUtil.getAppDeviceId())
            params.addProperty("state", "0")
            params.addProperty("type", "5")
            params.addProperty("id", SpUtil.getString("ON_LINE_ID"))
            observable = ApiHelper.getApi(MsgApi::class.java)!!.openNotification(SpUtil.getString(Constant.COMPANY_ID)!!, params)
        }
        // A toggle's result is only the id kept for later requests. The switch is not set back if
        // the request fails.
        NetHelper.startNet(observable, object : NetCallback<NoticeBean>() {
            override fun onSuccess(t: NoticeBean?) {
                // Replaces ON_LINE_ID, so the next type "5" request carries the id this one
                // returned. The reply is forced non-null.
                SpUtil.putString("ON_LINE_ID",t!!.id.toString())
            }

            // No retry or user message. The switch stays where the user put it while the server
            // may still hold the old state.
            override fun onFailure(error: HttpError) {
            }
        }, TAG)
    }
    //消息开关  1--s开 0---关
    private fun openOrCloseCRMNotification(isOn:Boolean){
        // Same request shape as the online toggle but with type "1" and the CRM_ID key.
        val observable:Observable<BaseEntity<NoticeBean>>
        if (isOn) {
            val params = JsonObject()
            params.addProperty("userId", SpUtil.getString(Constant.USER_ID))
            params.addProperty("deviceId", DeviceUtil.getAppDeviceId())
            params.addProperty("state", "1")
            params.addProperty("type", "1")
            // For example, after a fetch that stored CRM_ID as "", switching on sends state "1",
            // type "1", id "". If the reply's id is 37, CRM_ID becomes "37" for the next toggle.
            params.addProperty("id", SpUtil.getString("CRM_ID"))
            observable = ApiHelper.getApi(MsgApi::class.java)!!.openNotification(SpUtil.getString(Constant.COMPANY_ID)!!, params)
        } else {
            val params = JsonObject()
            params.addProperty("userId", SpUtil.getString(Constant.USER_ID))
            params.addProperty("deviceId", DeviceUtil.getAppDeviceId())
            params.addProperty("state", "0")
            params.addProperty("type", "1")
            params.addProperty("id", SpUtil.getString("CRM_ID"))
            observable = ApiHelper.getApi(MsgApi::class.java)!!.openNotification(SpUtil.getString(Constant.COMPANY_ID)!!, params)
        }
        NetHelper.startNet(observable, object : NetCallback<NoticeBean>() {
            override fun onSuccess(t: NoticeBean?) {
                // Overwrites CRM_ID with the returned id, read as text.
                SpUtil.putString("CRM_ID",t!!.id.toString())
            }

            // Failure leaves CRM_ID and the switch unchanged.
            override fun onFailure(error: HttpError) {
            }
        }, TAG)
    }

    //消息开关  1--s开 0---关
    private fun openOrCloseCallNotification(isOn:Boolean){
        // Same request shape with type "2", matching the tv_out_msg switch and the OUT_ID key.
        val observable:Observable<BaseEntity<NoticeBean>>
        if (isOn) {
            val params = JsonObject()
            params.addProperty("userId", SpUtil.getString(Constant.USER_ID))
            params.addProperty("deviceId", DeviceUtil.getAppDeviceId())
            params.addProperty("state", "1")
            params.addProperty("type", "2")
            // OUT_ID is written both by the status fetch and by this method's success callback.
            // The value sent is whichever of the two wrote last.
            params.addProperty("id", SpUtil.getString("OUT_ID"))
            observable = ApiHelper.getApi(MsgApi::class.java)!!.openNotification(SpUtil.getString(Constant.COMPANY_ID)!!, params)
        } else {
            val params = JsonObject()
            params.addProperty("userId", SpUtil.getString(Constant.USER_ID))
            params.addProperty("deviceId", DeviceUtil.getAppDeviceId())
            params.addProperty("state", "0")
            params.addProperty("type", "2")
            params.addProperty("id", SpUtil.getString("OUT_ID"))
            observable = ApiHelper.getApi(MsgApi::class.java)!!.openNotification(SpUtil.getString(Constant.COMPANY_ID)!!, params)
        }
        NetHelper.startNet(observable, object : NetCallback<NoticeBean>() {
            override fun onSuccess(t: NoticeBean?) {
                // Stores the reply's id as OUT_ID for the next type "2" request.
                SpUtil.putString("OUT_ID",t!!.id.toString())
            }

            // Failure is ignored, as in the other toggles.
            override fun onFailure(error: HttpError) {
            }
        }, TAG)
    }

    //消息开关  1--s开 0---关
    private fun openOrCloseVisitorNotification(isOn:Boolean){
        // Same request shape with type "20", matching the tv_visitor_msg switch.
        val observable:Observable<BaseEntity<NoticeBean>>
        if (isOn) {
            val params = JsonObject()
            params.addProperty("userId", SpUtil.getString(Constant.USER_ID))
            params.addProperty("deviceId", DeviceUtil.getAppDeviceId())
            params.addProperty("state", "1")
            params.addProperty("type", "20")
            // Uses the VISITOR_NOTICE_ID key, which the status fetch fills for type "20" entries.
            params.addProperty("id", SpUtil.getString("VISITOR_NOTICE_ID"))
            observable = ApiHelper.getApi(MsgApi::class.java)!!.openNotification(SpUtil.getString(Constant.COMPANY_ID)!!, params)
        } else {
            val params = JsonObject()
            params.addProperty("userId", SpUtil.getString(Constant.USER_ID))
            params.addProperty("deviceId", DeviceUtil.getAppDeviceId())
            params.addProperty("state", "0")
            params.addProperty("type", "20")
            params.addProperty("id", SpUtil.getString("VISITOR_NOTICE_ID"))
            observable = ApiHelper.getApi(MsgApi::class.java)!!.openNotification(SpUtil.getString(Constant.COMPANY_ID)!!, params)
        }
        NetHelper.startNet(observable, object : NetCallback<NoticeBean>() {
            override fun onSuccess(t: NoticeBean?) {
                // Keeps the returned id under VISITOR_NOTICE_ID for the next type "20" toggle.
                SpUtil.putString("VISITOR_NOTICE_ID",t!!.id.toString())
            }

            // Failure leaves VISITOR_NOTICE_ID and the switch unchanged.
            override fun onFailure(error: HttpError) {
            }
        }, TAG)
    }
}
