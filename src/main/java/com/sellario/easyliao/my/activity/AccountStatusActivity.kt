/*
 * Lets the user choose one of four running states for the account and reports the choice to the
 * server. The screen opens through the companion's skipTo, optionally with a UserBean under the
 * "DATA" extra. initView marks the row that matches that bean's runningStatus, and each row's
 * click listener sets the visibility of all four check images before calling updateUserStatus with
 * a status pair. hasLogin, initIMList and hasLoginOut send device and chat-list requests through
 * the same NetHelper and ApiHelper path, and hasLogin chains into initIMList when the server
 * returns code 0.
 */
package com.sellario.easyliao.my.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.http.apis.LoginApi
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.apis.UserApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.my.model.UserBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.TitleBar

/**
 * Supplies its layout and tag to BaseActivity through the overrides below and does all of its
 * setup in initView, since initData is empty.
 */
class AccountStatusActivity : BaseActivity() {


    /**
     * Holds the bean passed in by the second skipTo. It stays null when the first skipTo opened
     * the screen, and then no row is marked on entry.
     */
    private var data: UserBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_account_status
    }

    override fun getTAG() = "AccountStatusActivity"

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        findViewById<TitleBar>(R.id.titleBar).setTitleContent("在线状态")

        // The cast is nullable, so a missing extra gives null instead of throwing, while an extra
        // of another type would still fail with ClassCastException.
        data = intent.getSerializableExtra("DATA") as UserBean?
        if (data != null) {
            // These are independent string checks, so a runningStatus outside "1" to "4", or a
            // null one, marks no row. Only the matched image is made visible here, and the other
            // three keep whatever visibility the layout gives them.
            if (data!!.runningStatus == "1") {
                findViewById<ImageView>(R.id.my_online_img).visibility = View.VISIBLE
            }
            if (data!!.runningStatus == "2") {
                findViewById<ImageView>(R.id.my_busy_img).visibility = View.VISIBLE
            }
            if (data!!.runningStatus == "3") {
                findViewById<ImageView>(R.id.my_leave_img).visibility = View.VISIBLE
            }
            if (data!!.runningStatus == "4") {
                findViewById<ImageView>(R.id.my_offline_img).visibility = View.VISIBLE
            }
        }

        // Each of the four listeners sets all four images so that only the tapped row shows its
        // checkmark, then reports the choice. The screen changes before any server reply arrives.
        findViewById<RelativeLayout>(R.id.my_online).setOnClickListener {
            findViewById<ImageView>(R.id.my_online_img).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.my_busy_img).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.my_leave_img).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.my_offline_img).visibility = View.INVISIBLE
            updateUserStatus("1", "1")
        }

        findViewById<RelativeLayout>(R.id.my_busy).setOnClickListener {
            findViewById<ImageView>(R.id.my_online_img).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.my_busy_img).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.my_leave_img).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.my_offline_img).visibility = View.INVISIBLE
            updateUserStatus("1", "2")
        }

        findViewById<RelativeLayout>(R.id.my_leave).setOnClickListener {
            findViewById<ImageView>(R.id.my_online_img).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.my_busy_img).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.my_leave_img).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.my_offline_img).visibility = View.INVISIBLE
            updateUserStatus("1", "3")
        }

        findViewById<RelativeLayout>(R.id.my_offline).setOnClickListener {
            findViewById<ImageView>(R.id.my_online_img).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.my_busy_img).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.my_leave_img).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.my_offline_img).visibility = View.VISIBLE
            // Offline is the only row that sends status "0". The other three send "1" with their
            // own runningStatus, for example busy sends ("1", "2").
            updateUserStatus("0", "4")
        }

    }

    /**
     * Registers this device with the login service, sending the stored device token, a fixed
     * device type "0", the app device id and online status "1". The !! on COMPANY_ID throws
     * NullPointerException before any request if no company id is stored.
     */
    private fun hasLogin() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("deviceToken", SpUtil.getString("deviceToken"))
        jsonObject.addProperty("deviceType", "0")
        jsonObject.addProperty("deviceId", DeviceUtil.appDeviceId.toString())
        jsonObject.addProperty("onlineStatus", "1")

        NetHelper.startNet(
            ApiHelper.getApi(LoginApi::class.java)!!.hasLogin(
                SpUtil.getString(
                    Constant.COMPANY_ID
                )!!, jsonObject
            ),
            object : NetCallback<Boolean?>() {
                override fun onSuccess(t: Boolean?) {}
                override fun onFailure(error: HttpError) {
                    error.message?.let {
                        MyToast.showText(it)
                    }
                }

                // Only code 0 counts as success. Any other code posts a toast through the view so
                // it runs on that view's UI thread, then returns, so initIMList runs only after an
                // accepted login.
                override fun onNext(value: BaseEntity<Boolean?>) {
                    if (value.code != 0) {
                        findViewById<ImageView>(R.id.my_busy_img).post {
                            MyToast.showText("网络通信失败，请稍后再试")
                        }
                        return
                    }
                    // initIMList is queued on the view to run 100 ms later rather than being
                    // called directly inside this callback.
                    findViewById<ImageView>(R.id.my_busy_img).postDelayed({
                        initIMList()
                    }, 100)
                }
            },
            TAG
        )
    }

    /**
     * Asks the message service to set up the chat list for the stored user id and requester token.
     * If COMPANY_ID is not stored, the ?.let yields null and NetHelper receives null instead of a
     * call.
     */
    fun initIMList() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("userId", SpUtil.getString(Constant.USER_ID))
        jsonObject.addProperty(
            "token",
            SpUtil.getString(Constant.USER_REQUESTER_TOKEN)
        )
        NetHelper.startNet(
            SpUtil.getString(Constant.COMPANY_ID)?.let {
                ApiHelper.getApi(
                    MsgApi::class.java
                )!!.initChatList(it, jsonObject)
            },
            object : NetCallback<String>() {
                override fun onFailure(error: HttpError) {
                    error.message?.let {
                        MyToast.showText(it)
                    }
                }

                override fun onNext(value: BaseEntity<String>) {
                    super.onNext(value)
                    // A non-zero code clears every checkmark except the offline one, posted to the
                    // UI thread as in hasLogin. A zero code leaves the screen unchanged.
                    if (value.code != 0) {
                        findViewById<ImageView>(R.id.my_busy_img).post {
                            findViewById<ImageView>(R.id.my_online_img).visibility = View.INVISIBLE
                            findViewById<ImageView>(R.id.my_busy_img).visibility = View.INVISIBLE
                            findViewById<ImageView>(R.id.my_leave_img).visibility = View.INVISIBLE
                            findViewById<ImageView>(R.id.my_offline_img).visibility = View.VISIBLE
                        }
                        return
                    }
                }

                override fun onSuccess(t: String?) {}
            },
            TAG
        )
    }

    /**
     * Sends only the stored device token to the logout endpoint. The reply goes to the base
     * onNext, and the user sees only a failure message, shown as a toast. The !! throws
     * NullPointerException if no company id is stored.
     */
    fun hasLoginOut() {
        val jsonObject = JsonObject()
        jsonObject.addProperty(
            "deviceToken",
            SpUtil.getString("deviceToken")
        )

        NetHelper.startNet(
            ApiHelper.getApi(LoginApi::class.java)!!.hasLoginOut(
                SpUtil.getString(
                    Constant.COMPANY_ID
                )!!, jsonObject
            ),
            object : NetCallback<String>() {
                override fun onFailure(error: HttpError) {
                    error.message?.let {
                        MyToast.showText(it)
                    }
                }

                override fun onNext(value: BaseEntity<String>) {
                    super.onNext(value)
                }

                override fun onSuccess(t: String?) {}
            },
            "AccountStatusActivity"
        )
    }

    /**
     * 在线状态（0：离线， 1 在线）运行状态： 1、在线 2、忙碌 3、离开 4、离线
     */
    private fun updateUserStatus(status: String, runningStatus: String) {
        // The click listeners switch the checkmarks before calling this, and none of the callbacks
        // below touch them. The screen therefore keeps the chosen row whatever the server answers,
        // and failures are not shown to the user.
        val jsonObject = JsonObject()
        jsonObject.addProperty("status", status)
        jsonObject.addProperty("runningStatus", runningStatus)
        NetHelper.startNet(
            SpUtil.getString(Constant.COMPANY_ID)?.let {
                ApiHelper.getApi(
                    UserApi::class.java
                )!!.updateUserStatus(it, jsonObject)
            },
            object : NetCallback<String>() {
                override fun onSuccess(t: String?) {}
                override fun onNext(value: BaseEntity<String>) {
                    super.onNext(value)

                    if (value.code != 0) return
                }

                override fun onFailure(error: HttpError) {}
            },
            TAG
        )
    }

    companion object {
        /**
         * Same string that getTAG returns, passed to NetHelper with each request.
         */
        private val TAG: String = "AccountStatusActivity"

        /**
         * Opens the screen without a bean, so no row is marked until the user taps one.
         */
        fun skipTo(activity: Activity) {
            activity.startActivity(
                Intent(
                    activity,
                    AccountStatusActivity::class.java
                )
            )
        }

        /**
         * Stores the bean under "DATA", the key initView reads back with getSerializableExtra, so
         * the two keys must match.
         */
        fun skipTo(activity: Activity, data: UserBean) {
            val intent = Intent(activity, AccountStatusActivity::class.java)
            intent.putExtra("DATA", data)
            activity.startActivity(intent)
        }
    }
}
