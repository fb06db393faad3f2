/*
 * Shows the accounts tied to one login session and signs in as the one the user taps. skipTo packs
 * an AccountChooseBean into the intent under "DATA". initView reads it back, hands its userDetails
 * list to ChooseAccountAdapter and registers this activity as the row listener. On a tap, onClick
 * signs a parameter set built from the session id, the row's company and user ids, a fresh
 * timestamp and the device id, then sends wxAccountlogin. On success it stores the token and
 * company id and opens MainActivity.
 */
package com.sellario.easyliao.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.http.apis.LoginApi
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.LoginApiHelper
import com.sellario.easyliao.http.net.LoginEntity
import com.sellario.easyliao.http.net.LoginNetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.login.adapter.ChooseAccountAdapter
import com.sellario.easyliao.login.model.AccountChooseBean
import com.sellario.easyliao.login.model.WxCodeLoginBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.MD5Util
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.TitleBar

import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

/**
 * 历史账号界面
 */
class ChooseAccountActivity : BaseActivity() , ChooseAccountAdapter.ItemClick{

    /**
     * Holds the session from the previous step. onClick dereferences its sessionId with !!, so a
     * tap throws if it is missing.
     */
    private var data: AccountChooseBean? = null
    private var list: MutableList<AccountChooseBean.UserDetailsBean>? = null

    private var adapter:ChooseAccountAdapter? = null
    /**
     * The device id is fixed when the screen is created; ts is renewed on each row tap.
     */
    private var ts = System.currentTimeMillis().toString()
    private var deviceId = DeviceUtil.getAppDeviceId().toString()
    private var md5sign :String? = null


    companion object {
        private const val TAG = "ChooseAccountActivity"

        fun skipTo(activity: Activity,data: AccountChooseBean) {
            val intent = Intent(activity, ChooseAccountActivity::class.java)
            intent.putExtra("DATA",data)
            activity.startActivity(intent)
        }
    }

    override fun initData(@Nullable savedInstanceState: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_account
    }

    @NotNull
    override fun getTAG(): String {
        return TAG
    }

    override fun initView() {
        // The cast is to a nullable type, so a missing extra leaves both data and list null
        // instead of throwing, and the adapter then receives null.
        data = intent.getSerializableExtra("DATA") as AccountChooseBean?

        if (data != null && data!!.userDetails != null) {
            list = data!!.userDetails
        }
        var titleBar =  findViewById<TitleBar>(R.id.titleBar)!!
        titleBar.setTitleContent("账号切换")
        var recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = ChooseAccountAdapter(this,list)
        recyclerView.adapter = adapter
        adapter!!.setOnclick(this)
    }


    override fun onClick(bean: AccountChooseBean.UserDetailsBean?) {
        // A new timestamp on each tap makes each signature differ, even when the same row is
        // tapped twice.
        ts = System.currentTimeMillis().toString()
        // These values mirror the arguments passed to wxAccountlogin below, because the signature
        // is computed from this map. appKey is signed but is not sent as a request parameter.
        val map = mapOf(
            "deviceId" to deviceId,
            "deviceType" to "ANDROID",
            "sessionId" to data!!.sessionId!!,
            "companyId" to "${bean!!.companyId}",
            "ts" to ts,
            "userId" to "${bean!!.userId}",
            "appKey" to "YOUR_WX_APP_KEY"
        )
        md5sign = MD5Util.getStringSignatureData(map)
        // The user id is stored before the request is sent, so it is kept even when the login
        // fails or returns 40010.
        SpUtil.putString(Constant.USER_ID,bean.userId.toString())
        NetHelper.startNet(LoginApiHelper.getApi(LoginApi::class.java)!!.wxAccountlogin(bean.companyId!!,deviceId,"ANDROID",data!!.sessionId!!
            ,"${bean.userId}",ts,md5sign!!),object :LoginNetCallback<WxCodeLoginBean>(){
            override fun onFailure(error: HttpError) {
                val message = error.message
                if (message != null){
                    MyToast.showText(message)
                }
            }
            override fun onSuccess(t: LoginEntity<WxCodeLoginBean>) {
                // Only codes 0 and 40010 are handled; any other code ends the tap with no message
                // and no navigation.
                when(t.code){
                    //0,登录成功
                    0 -> {
                        SpUtil.putString(Constant.USER_REQUESTER_TOKEN,t.data!!.access_token)
                        SpUtil.putString(Constant.COMPANY_ID, bean.companyId ?: "")
                        // MainActivity is started from the application object rather than from
                        // this activity, and finish() then removes this screen from the back
                        // stack.
                        MainActivity.skipTo(MyApplication.app)
                        finish()
                    }
                    //账号不存在，请绑定微信,或属于解绑状态errorCode
                    40010 -> {
                        // This screen is not finished here, so going back from the unbind screen
                        // returns to the account list.
                        NoAccountOrUnbindWeChatActivity.skipTo(this@ChooseAccountActivity,false)
                    }
                }
            }
        },TAG)
    }
}
