/*
 * Shows two switches on a screen titled "通用" and keeps each in step with a server-side setting for
 * the stored company and this device. On start, initData runs two queries, notificationStatus and
 * notificationRecord, and each sets its switch from the reply. Flipping a switch by hand sends an
 * update through openOrCloseCRMNotification or openOrCloseCRMRecord. Both updates reuse one shared
 * JSON body, parmsJson. initView must have run first, because it adds the deviceId and wires the
 * listeners.
 */
package com.sellario.easyliao.my.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.http.apis.UserApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MySetItemView
import com.sellario.easyliao.view.TitleBar

import io.reactivex.Observable

class CurrencyActivity : BaseActivity() {
    private var openOrClose: MySetItemView? = null
    private var openOrCloseRecord: MySetItemView? = null
    private var isOpen = false
    /**
     * One request body is shared by both update calls. deviceId is added once in initView. Each
     * toggle overwrites the single "status" key, because a Gson addProperty on an existing key
     * replaces it.
     */
    private var parmsJson = JsonObject()

    override fun initView() {
        findViewById<TitleBar>(R.id.titleBar).setTitleContent("通用")
        openOrClose = findViewById(R.id.tv_remove)
        openOrCloseRecord = findViewById(R.id.tv_record)

        parmsJson.addProperty("deviceId", DeviceUtil.appDeviceId)

        // Each listener forwards only the new checked state; the button argument is not used.
        openOrClose!!.switch.setOnCheckedChangeListener { buttonView, isChecked -> openOrCloseCRMNotification(isChecked) }

        openOrCloseRecord!!.switch.setOnCheckedChangeListener { buttonView, isChecked -> openOrCloseCRMRecord(isChecked) }

    }

    override fun initData(savedInstanceState: Bundle?) {
        notificationStatus()
        notificationRecord()
    }

    fun notificationStatus() {
        val companyId = SpUtil.getString(Constant.COMPANY_ID);
        // If no company id is stored, let is skipped and netObservable stays null, and that null
        // is still passed to NetHelper.startNet.
        var netObservable: Observable<BaseEntity<String>>? = companyId?.let { ApiHelper.getApi(UserApi::class.java)!!.queryOpenOrClose(it, DeviceUtil.appDeviceId!!) }
        val netCallback = object : NetCallback<String>() {
            override fun onSuccess(result: String?) {
                // Any reply other than "1" checks the switch. For example, "0" gives checked, "1"
                // gives unchecked, and a null result also gives checked.
                openOrClose!!.switch.setChecked(result != "1")
            }

            override fun onFailure(error: HttpError) {

            }
        }
        NetHelper.startNet(netObservable, netCallback, TAG)
    }

    fun notificationRecord() {
        var apiInterface: UserApi = ApiHelper.getApi(UserApi::class.java)!!
        // Unlike notificationStatus, this path asserts that the company id and the device id are
        // non-null, so a missing value throws before any request is made.
        var netObservable: Observable<BaseEntity<String>>? = apiInterface.queryRecord(SpUtil.getString(Constant.COMPANY_ID)!!, DeviceUtil.appDeviceId!!)
        val netCallback = object : NetCallback<String>() {
            override fun onSuccess(result: String?) {
                // The same mapping applies here: the switch is checked unless the result is
                // exactly "1".
                openOrCloseRecord?.switch?.setChecked(result != "1")
            }

            override fun onFailure(error: HttpError) {
            }
        }
        NetHelper.startNet(netObservable, netCallback, TAG)
    }


    private fun openOrCloseCRMNotification(isChecked: Boolean) {
        var netObservable: Observable<BaseEntity<Boolean>>? = null
        // Checked sends status "0" and unchecked sends "1". This mirrors the query mapping, where
        // "1" means unchecked. Both branches differ only in the status value they write.
        if (isChecked) {
            parmsJson.addProperty("status", "0")
            var apiInterface: UserApi = ApiHelper.getApi(UserApi::class.java)!!
            netObservable = apiInterface.updateOpenOrClose(SpUtil.getString(Constant.COMPANY_ID)!!, parmsJson)

        } else {
            parmsJson.addProperty("status", "1")
            var apiInterface: UserApi = ApiHelper.getApi(UserApi::class.java)!!
            netObservable = apiInterface.updateOpenOrClose(SpUtil.getString(Constant.COMPANY_ID)!!, parmsJson)
        }

        // Success and failure are both ignored, so the switch keeps the user's choice even if the
        // update fails.
        val netCallback = object : NetCallback<Boolean>() {
            override fun onSuccess(result: Boolean?) {

            }

            override fun onFailure(error: HttpError) {

            }
        }
        NetHelper.startNet(netObservable, netCallback, TAG)
    }


    private fun openOrCloseCRMRecord(isChecked: Boolean) {
        var netObservable: Observable<BaseEntity<Boolean>>? = null
        if (isChecked) {
            // Same status mapping as the notification toggle, but sent through updateRecord. It
            // writes into the same shared parmsJson.
            parmsJson.addProperty("status", "0")
            var apiInterface: UserApi = ApiHelper.getApi(UserApi::class.java)!!
            netObservable = apiInterface.updateRecord(SpUtil.getString(Constant.COMPANY_ID)!!, parmsJson)

        } else {
            parmsJson.addProperty("status", "1")
            var apiInterface: UserApi = ApiHelper.getApi(UserApi::class.java)!!
            netObservable = apiInterface.updateRecord(SpUtil.getString(Constant.COMPANY_ID)!!, parmsJson)
        }

        val netCallback = object : NetCallback<Boolean>() {
            override fun onSuccess(result: Boolean?) {

            }

            override fun onFailure(error: HttpError) {

            }

        }
        NetHelper.startNet(netObservable, netCallback, TAG)
    }

    override fun getLayoutId() = R.layout.activity_currency

    override fun getTAG() = TAG

    companion object {
        private const val TAG = "CurrencyActivity"

        /**
         * Opens this screen with no extras; all state comes from SpUtil and the two queries.
         */
        fun skipTo(activity: Activity) {
            activity.startActivity(Intent(activity, CurrencyActivity::class.java))
        }
    }

}
