/*
 * Runs the login screen, which offers two routes: account plus password, handled by
 * PasswordLoginListener and PasswordLoginCallback, and WeChat authorization. A WeChat login starts
 * in wxLogin, and the code comes back as a local broadcast. The receiver registered in initView
 * passes that code to loginByWx or loginByWxImage, depending on userId. Both routes sign their
 * requests with MD5Util.getStringSignatureData over a map that includes ts. On success they store
 * a token or account data in SpUtil before moving to the next screen, and onDestroy unregisters
 * the receiver that initView created.
 */
package com.sellario.easyliao.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText

import com.sellario.easyliao.R
import com.sellario.easyliao.apis.LoginApi
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.base.MainActivity
import com.sellario.easyliao.model.AccountChooseBean
import com.sellario.easyliao.model.WxCodeLoginBean
import com.sellario.easyliao.net.HttpError
import com.sellario.easyliao.net.LoginApiHelper
import com.sellario.easyliao.net.LoginEntity
import com.sellario.easyliao.net.LoginNetCallback
import com.sellario.easyliao.net.NetHelper
import com.sellario.easyliao.net.NetUtils
import com.sellario.easyliao.utils.ConfigUtil
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.JudgeUtil
import com.sellario.easyliao.utils.MD5Util
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.utils.WeiXinOpen
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.webview.WebViewCommonActivity

import kotlinx.android.synthetic.main.activity_login.*

/**
 * 登录页面
 */
class LoginActivity : BaseActivity() {

    // Holds the signature of the latest request; PasswordLoginListener writes it as well, which is
    // why the field is public.
    var md5sign: String?=null
    // Set by PasswordLoginListener, first to the typed password and then to its MD5 hash before
    // sending.
    var psd: String?=null
    // Also decides the WeChat route: the WeChat button clears it, while loginByWx and the password
    // listener fill it from the account field.
    var userId: String?=null
    // Captured once when the activity is created, so every signature built by this instance uses
    // the same timestamp string.
    var ts = java.lang.System.currentTimeMillis().toString()
    // Internal so PasswordLoginListener can include it in both the signature and the request.
    internal var deviceId = DeviceUtil.getAppDeviceId().toString()
    // Kept so onDestroy can unregister the same receiver that initView registered.
    private var mReceiver: BroadcastReceiver? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun initView() {
        //清空账号输入框
        img_delete.setOnClickListener {
            et_account.setText(null)
        }

        //查看密码
        img_show.setOnClickListener {
            showImg(et_psd, it)
        }

        //设置输入框焦点改变时下划线颜色
        et_account.onFocusChangeListener = View.OnFocusChangeListener { _, b ->
            run {
                if (b) {
                    tv_account_line.setBackgroundColor(ContextCompat.getColor(this,R.color.c_279AF2))
                } else {
                    tv_account_line.setBackgroundColor(ContextCompat.getColor(this,R.color.c_ffe))
                }
            }
        }

        et_psd.onFocusChangeListener = View.OnFocusChangeListener { _, b ->
            run {
                if (b) {
                    tv_psd_line.setBackgroundColor(ContextCompat.getColor(this,R.color.c_279AF2))
                } else {
                    tv_psd_line.setBackgroundColor(ContextCompat.getColor(this,R.color.c_ffe))
                }
            }
        }

        //设置账号文本改变时删除按钮的出现消失
        et_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Assumes s is non-null; the clear button shows only while the account field has
                // text.
                img_delete.visibility = if (s!!.isEmpty()) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })



        //密码登录
        tv_login.setOnClickListener(PasswordLoginListener(this))
        //微信登陆
        img_wechat.setOnClickListener{
            // The receiver below then routes the returned code according to whether
            // JudgeUtil.valid accepts this cleared value.
            userId = ""//初始化
            wxLogin()
        }

        //微信登录回调监听
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                // Ignores the broadcast once the activity is finishing; a missing CODE extra is
                // also dropped without any message.
                if (Constant.INTENT_LOGIN_WEIXIN_RESP == action) {
                    if (!isFinishing) {
                        // When JudgeUtil.valid accepts userId, the code is exchanged for a single
                        // token; otherwise it goes to the flow that returns several accounts.
                        if (JudgeUtil.valid(userId)) {
                            val code = intent.getStringExtra("CODE")
                            if (code != null) {
                                loginByWx(code)
                            }
                        } else {
                            val code = intent.getStringExtra("CODE")
                            if (code != null) {
                                loginByWxImage(code)
                            }
                        }
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(Constant.INTENT_LOGIN_WEIXIN_RESP)

        // The registration is undone in onDestroy.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mReceiver as BroadcastReceiver, intentFilter)

        tv_agreement_login.setOnClickListener{
            WebViewCommonActivity.skipTo(this,
                    ConfigUtil.getBaseUrl() + "app/view/#/privacyInfo")
        }

    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    private fun loginByWx(code:String) {
        // Reads the account field when the code arrives and signs userId, code, ts and the app
        // key; wxCodelogin is sent the same values.
        userId = et_account.text.toString()
        val signMap = mapOf(
                "userId" to userId,
                "code" to code,
                "ts" to ts,
                "appKey" to "YOUR_WECHAT_APP_ID")
        md5sign = MD5Util.getStringSignatureData(signMap)
        val api = LoginApiHelper.getApi(LoginApi::class.java)!!
        NetHelper.startNet(api.wxCodelogin(code,userId!!,ts!!,md5sign!!), object : LoginNetCallback<WxCodeLoginBean>() {
            override fun onFailure(error: HttpError) {
                error.message?.let { MyToast.showText(it) }
            }
            override fun onSuccess(t: LoginEntity<WxCodeLoginBean>) {
                // Code 0 stores the access token without any prefix and opens the main screen;
                // 40006 opens the no-account or unbound page; any other code is ignored without a
                // message.
                when(t.code){
                    0->{
                        SpUtil.putString(Constant.USER_REQUESTER_TOKEN, t.data!!.access_token)
                        MainActivity.skipTo(this@LoginActivity)
                        finish()
                    }
                    40006->{
                        NoAccountOrUnbindWeChatActivity.skipTo(this@LoginActivity,false)
                        finish()
                    }
                    else->{
                    }
                }

            }
        },TAG)
        // Replaces the password field's click listener with a no-op object once the request has
        // been started.
        et_psd.setOnClickListener(LoginByWxNoOpClickListener)
    }

    //此方法用于微信登录 不需要userId且登录成功后返回多个账号
    private fun loginByWxImage(code:String) {
        // Signs only code, ts and the app key, because this request carries no userId.
        val signMap = mapOf(
                "code" to code,
                "ts" to ts,
                "appKey" to "YOUR_WECHAT_APP_ID")
        md5sign = MD5Util.getStringSignatureData(signMap)
        val api = LoginApiHelper.getApi(LoginApi::class.java)!!
        NetHelper.startNet(api.wxCodeLogin(code,ts!!,md5sign!!), object : LoginNetCallback<AccountChooseBean>() {
            override fun onFailure(error: HttpError) {
                error.message?.let { MyToast.showText(it) }
            }
            override fun onSuccess(t: LoginEntity<AccountChooseBean>) {
                when(t.code){
                    0->{
                        // Stores the whole account list and passes it on so the user can pick one;
                        // finish() removes the login screen from the back stack.
                        SpUtil.setAccountData(t.data)
                        ChooseAccountActivity.skipTo(this@LoginActivity,t.data!!)
                        finish()
                    }
                    40010->{
                        // Unlike code 0, this branch does not finish, so pressing back returns to
                        // the login screen.
                        NoAccountOrUnbindWeChatActivity.skipTo(this@LoginActivity,false)
                    }
                    else->{
                    }
                }

            }
        },TAG)
        et_psd.setOnClickListener(LoginByWxImageNoOpClickListener)
    }



    /**
     * 设置密码输入框密文
     */
    private fun showImg(et: EditText, control: View) {
        // isSelected holds the toggle state: selected means the password is shown as plain text.
        if (control.isSelected) {
            et.transformationMethod = PasswordTransformationMethod.getInstance()
            control.isSelected = false
        } else {
            et.transformationMethod = HideReturnsTransformationMethod.getInstance()
            control.isSelected = true
        }
        val text = et.text
        // Redraws the field and puts the cursor at the end; an empty field gets no selection.
        et.postInvalidate()
        if (text.isNotEmpty()) {
            et.setSelection(text.length)
        }
    }

    // Internal so the dialog in PasswordLoginCallback can also start WeChat authorization; without
    // a network it only shows a toast.
    internal fun wxLogin() {
        if (NetUtils.isNetworkConnected()) {
            WeiXinOpen.getInstance()!!.login()
        } else {
            MyToast.showText("未检测到有效的网络连接")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null check and reset stop a second call from unregistering twice.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver!!)
            mReceiver = null
        }
    }

    companion object {
        private val TAG = "LoginActivity"

        fun skipTo(activity:Activity){
            val intent = Intent(activity,LoginActivity::class.java)
            activity.startActivity(intent)
        }

        /**
         * Puts the flag in the intent under the key isLogin.
         */
        fun skipTo(activity:Activity,isLogin:Boolean){
            val intent = Intent(activity,LoginActivity::class.java)
            intent.putExtra("isLogin",isLogin)
            activity.startActivity(intent)
        }
    }
}
