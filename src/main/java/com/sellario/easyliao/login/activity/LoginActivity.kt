/*
 * Drives the login screen: password login plus the handling of WeChat authorization results that
 * arrive by local broadcast. A password login signs its fields, posts them, and on success chains
 * three steps: store the access token, fetch the company id through getCompanyId, then confirm the
 * session through hasLogin before opening MainActivity. WeChat codes take one of two paths, chosen
 * by whether the userId field has been filled by an earlier password attempt. The userId, ts and
 * md5sign fields are shared scratch state: each request rewrites them before it is sent. The
 * broadcast receiver is registered in initView and must be unregistered in onDestroy.
 */
package com.sellario.easyliao.login.activity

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
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.home.dialogs.HintDialog
import com.sellario.easyliao.home.model.HomeBean
import com.sellario.easyliao.http.apis.LoginApi
import com.sellario.easyliao.http.apis.UserApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.ConfigUtil
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.LoginApiHelper
import com.sellario.easyliao.http.net.LoginEntity
import com.sellario.easyliao.http.net.LoginNetCallback
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.http.net.NetUtils
import com.sellario.easyliao.login.model.AccountChooseBean
import com.sellario.easyliao.login.model.WxCodeLoginBean
import com.sellario.easyliao.utils.ActivityManageUtil
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.JudgeUtil
import com.sellario.easyliao.utils.Keyboard
import com.sellario.easyliao.utils.MD5Util
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.utils.WeiXinOpen
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.webview.WebViewCommonActivity

import kotlinx.android.synthetic.main.activity_login.*

import java.util.Objects

/** 登录页：账号密码登录，并监听微信登录回调
 */
class LoginActivity : BaseActivity() {

    /**
     * Two entry points into this screen: one for an Activity caller and one for callers holding
     * only the application object.
     */
    companion object {
        private const val TAG = "LoginActivity"

        fun skipTo(activity: Activity) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }

        /**
         * Clears the stored requester token, nickName, friendlyUserId and the TOKEN_401 entry
         * before showing the login screen. NEW_TASK is required because the application object is
         * not an Activity context.
         */
        fun skipTo(activity: MyApplication) {
            SpUtil.spEditor.remove(Constant.USER_REQUESTER_TOKEN).remove("nickName").remove("friendlyUserId").remove(Constant.TOKEN_401).apply()
            val intent = Intent(activity, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }

    override fun getTAG() = TAG

    /**
     * mTochTime keeps the time of the last back press that showed the exit hint. mWaitTime is the
     * window, in milliseconds, in which a second press closes the screen.
     */
    private var mTochTime: Long = 0
    private var mWaitTime = 2000L
    /**
     * Back needs a double press. With a first press at 10000 ms, the gap from 0 is at least 2000,
     * so the hint shows and 10000 is stored. A second press at 11500 gives a gap of 1500, which is
     * under 2000, so the activity finishes. A press at 12500 would show the hint again instead.
     * Returning true consumes the key either way.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {//拦截返回键
                val mNowTime: Long = System.currentTimeMillis()
                if ((mNowTime - mTochTime) >= mWaitTime) {
                    Toast.makeText(this@LoginActivity, "再按一次退出系统", Toast.LENGTH_SHORT).show()
                    mTochTime = mNowTime
                } else {//退出
                    finish()
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Filled in while a request is built. userId also steers the WeChat callback, and loginState
     * reuses it later.
     */
    private var md5sign: String? = null
    private var ts: String? = null
    private var userId: String? = null
    private var psd: String? = null
    /**
     * Read once when the activity is constructed, then sent as the device id in every request from
     * this screen.
     */
    private var deviceId = DeviceUtil.getAppDeviceId().toString()

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        // Prefills both inputs from preferences. A successful password click deletes USER_PSD, so
        // later visits normally prefill only the account.
        et_account.setText(SpUtil.getString(Constant.USER_ID))
        et_psd.setText(SpUtil.getString(Constant.USER_PSD))

        /**删除*/
        img_delete.setOnClickListener {
            et_account.setText(null)
        }
        /**是否显示密文*/
        img_show.setOnClickListener {
            showImg(et_psd, it)
        }

        // Each input's underline turns to the highlight colour while the input has focus and goes
        // back to the neutral colour when it loses focus.
        et_account.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                tv_account_line.setBackgroundColor(
                    ContextCompat.getColor(
                        this, R.color.c_279AF2
                    )
                )
            } else {
                tv_account_line.setBackgroundColor(ContextCompat.getColor(this, R.color.c_ffe))
            }
        }

        et_psd.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                tv_psd_line.setBackgroundColor(ContextCompat.getColor(this, R.color.c_279AF2))
            } else {
                tv_psd_line.setBackgroundColor(ContextCompat.getColor(this, R.color.c_ffe))
            }

        }

        // The clear button is shown only while the account text is non-empty.
        et_account.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                img_delete!!.visibility = if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        /**登陆*/
        tv_login.setOnClickListener {
            MyToast.showText("登录中...")
            // Both values are trimmed before the emptiness check, so input made only of spaces
            // counts as empty.
            psd = et_psd.text.toString().trim()
            userId = et_account.text.toString().trim()
            ts = System.currentTimeMillis().toString()
            if (psd != "" && userId != "")
            {
                // The hash is taken over the untrimmed password text, so any leading or trailing
                // spaces are part of what the server receives.
                psd = MD5Util.MD5(et_psd.text.toString())

                // The signature covers exactly these six fields. The request body then carries the
                // same values plus the sign, but not appKey, so the two must stay in step.
                val md5Value = mapOf("userId" to userId, "password" to psd,
                    "deviceId" to deviceId, "deviceType" to "ANDROID",
                    "ts" to ts, "appKey" to "YOUR_WX_APP_KEY"
                )
                for (k in md5Value.entries) {
                    if (k.key != "password") println(k)
                }
                md5sign = MD5Util.getStringSignatureData(md5Value)

                // The account is saved for prefilling, and any stored password is deleted.
                SpUtil.putString(Constant.USER_ID,userId!!)
                SpUtil.spEditor.remove(Constant.USER_PSD).apply()

                val json = JsonObject()
                json.addProperty("deviceId", deviceId)
                json.addProperty("deviceType", "ANDROID")
                json.addProperty("password", psd)
                json.addProperty("ts", ts)
                json.addProperty("userId", userId)
                json.addProperty("sign", md5sign)
                val api: LoginApi = ApiHelper.getApi(LoginApi::class.java)!!
                // NetHelper.startNet is given TAG together with the request and callback.
                NetHelper.startNet((api).loginPost(json), object : LoginNetCallback<WxCodeLoginBean>() {
                    override fun onSuccess(t: LoginEntity<WxCodeLoginBean>) {
                        // Code 0 is success. 1000 hands the sessionId to LoginLoadingActivity, and
                        // the branch returns silently if the sessionId is null. 40001 offers
                        // WeChat authorization through a dialog. Any other code shows the response
                        // data as a toast.
                        when (t.code) {
                            0 -> {
                                // The token is written on a worker thread. The short sleep runs
                                // before getCompanyId, which reads that token through the API
                                // layer.
                                Thread {
                                    SpUtil.putString(Constant.USER_REQUESTER_TOKEN,
                                        (t.data ?: throw NullPointerException()).access_token)
                                    Thread.sleep(20L)
                                    getCompanyId()
                                }.start()
                            }
                            1000 -> {
                                LoginLoadingActivity.skipTo(
                                    this@LoginActivity,
                                    t.data?.sessionId ?: return
                                )
                            }
                            // This dialog is the only place in this class that calls wxLogin. The
                            // WeChat icon itself shows only a toast.
                            40001 -> HintDialog(this@LoginActivity, "提示", "该企业已开启加密模式，请使用微信\n授权登录\n", "去微信授权", Runnable { wxLogin() }).show()
                            else -> {
                                MyToast.showText(t.data.toString())
                            }
                        }
                    }

                    override fun onFailure(error: HttpError) {
                        error.message?.let { it1 -> MyToast.showText(it1) }
                    }
                },
                    TAG)

            } else {
                MyToast.showText("账号或密码不能为空")
            }
        }

        /**微信登陆*/
        img_wechat.setOnClickListener {
            MyToast.showText("敬请期待")
        }


        /**监听微信回调*/
        mReceiver = object : BroadcastReceiver() {
            // Ignores every action except the WeChat login response, and ignores that too once the
            // screen is finishing.
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (Constant.INTENT_LOGIN_WEIXIN_RESP == action) {
                    if (isFinishing) return
                    // A valid userId means the user has already tried a password login here, so
                    // the code goes to loginByWx together with the account. Otherwise the code
                    // alone goes to loginByWxImage, which returns a list of accounts to choose
                    // from.
                    if (JudgeUtil.valid(userId)) {
                        val code = intent.getStringExtra("CODE")
                        if (code != null) loginByWx(code)
                    } else {
                        val code = intent.getStringExtra("CODE")
                        if (code != null) loginByWxImage(code)
                    }
                }
            }
        }
        // The receiver is registered with the local broadcast manager, so it hears only broadcasts
        // sent inside this app's process.
        val inf = IntentFilter()
        inf.addAction(Constant.INTENT_LOGIN_WEIXIN_RESP)
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver as BroadcastReceiver, inf)
        // Opens the privacy page, built on the configured base URL, in the shared web view screen.
        tv_agreement_login.setOnClickListener {
             WebViewCommonActivity.skipTo(this,ConfigUtil.getBaseUrl()+"webcall-app/app/view/#/privacyInfo")
        }

    }

    /**
     * Signs userId, code, ts and appKey, then sends them through LoginApiHelper rather than
     * ApiHelper. Here userId comes from the raw account text without trimming.
     */
    private fun loginByWx(code: String) {
        userId = et_account.text.toString()
        ts = System.currentTimeMillis().toString()

        val md5Value = mapOf(
            "userId" to userId, "code" to code,
            "ts" to ts, "appKey" to "YOUR_WX_APP_KEY"
        )

        for (k in md5Value.entries) {
            println(k)
        }

        md5sign = MD5Util.getStringSignatureData(md5Value)
        val api: LoginApi = LoginApiHelper.getApi(LoginApi::class.java)!!

        NetHelper.startNet(
            (api).wxCodelogin(
                code, userId ?: throw NullPointerException(), ts
                    ?: throw NullPointerException(), md5sign ?: throw NullPointerException()
            ),
            object : LoginNetCallback<WxCodeLoginBean>() {
                override fun onSuccess(t: LoginEntity<WxCodeLoginBean>) {
                    // Code 0 stores the token and goes on to getCompanyId directly on the
                    // callback. 40006 opens the no-account screen and closes this one. Any other
                    // code is dropped without feedback.
                    when (t.code) {
                        0 -> {
                            SpUtil.putString(
                                Constant.USER_REQUESTER_TOKEN,
                                (t.data ?: throw NullPointerException()).access_token
                            )
                            getCompanyId()
                        }
                        40006 -> {
                            NoAccountOrUnbindWeChatActivity.skipTo(this@LoginActivity, false)
                            finish()
                        }
                    }
                }

                override fun onFailure(error: HttpError) {
                    error.message?.let { MyToast.showText(it) }
                }
            }, TAG
        )
        et_psd.setOnClickListener {
        }
    }

    /**
     * Signs only code, ts and appKey. The server answers with the accounts tied to that WeChat
     * identity.
     */
    private fun loginByWxImage(code: String) {

        ts = System.currentTimeMillis().toString()
        val md5Value = mapOf(
            "code" to code,
            "ts" to ts, "appKey" to "YOUR_WX_APP_KEY"
        )

        for (k in md5Value.entries) {
            println(k)
        }

        md5sign = MD5Util.getStringSignatureData(md5Value)


        val api: LoginApi = LoginApiHelper.getApi(LoginApi::class.java)!!
        NetHelper.startNet(
            (api).wxCodeLogin(code, ts ?: throw NullPointerException(), md5sign ?: throw NullPointerException()),
            object : LoginNetCallback<AccountChooseBean>() {
                override fun onSuccess(t: LoginEntity<AccountChooseBean>) {
                    // Code 0 stores the account list and hands it to ChooseAccountActivity, then
                    // closes this screen. 40010 opens the no-account screen but leaves this one
                    // open.
                    when (t.code) {
                        0 -> {
                            SpUtil.setAccountData(t.data)
                            ChooseAccountActivity.skipTo(this@LoginActivity, (t.data)?: throw NullPointerException())
                            finish()
                        }
                        40010 -> {
                            NoAccountOrUnbindWeChatActivity.skipTo(this@LoginActivity, false)
                        }
                    }
                }

                override fun onFailure(error: HttpError) {
                    error.message?.let { MyToast.showText(it) }
                }
            }, TAG
        )

        et_psd.setOnClickListener {

        }


    }

    /**
     *  切换密码的明文/密文显示
     */
    private fun showImg(et: EditText, control: View) {

        // The selected state of the toggle view records whether the password is currently shown as
        // plain text, and each tap flips both the state and the transformation method.
        if (control.isSelected) {
            et.transformationMethod = PasswordTransformationMethod.getInstance()//设置密码

            control.isSelected = false
        } else {
            et.transformationMethod = HideReturnsTransformationMethod.getInstance()//设置文本
            control.isSelected = true
        }

        val charSequence: CharSequence = et.text
        et.postInvalidate()

        //光标跳到末尾
        if (charSequence.isNotEmpty())
            et.setSelection(charSequence.length)
    }

    /**
     * Starts the WeChat authorization only when a network connection is present. The result comes
     * back through the broadcast receiver registered in initView.
     */
    private fun wxLogin() {

        if (NetUtils.isNetworkConnected())
            WeiXinOpen.getInstance()!!.login()
        else
            MyToast.showText("未检测到有效的网络连接")
    }


    /**
     *  广播接收器
     */
    private var mReceiver: BroadcastReceiver? = null

    /**
     * Unregisters the receiver and clears the reference, so a second pass through this method
     * cannot unregister it twice.
     */
    override fun onDestroy() {
        super.onDestroy()
        //注销广播
        if (null != mReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver!!)
            mReceiver = null
        }
    }

    /**登陆状态改变实时回调
     *       userId	Y	string	用户ID
    loginFlag	Y	string	0未登录 1已登录
    deviceId	Y	string
     */
    fun loginState() {
        // Reports loginFlag "1" for the current userId and device under the stored company id. The
        // response codes are read in onNext, but no branch acts on them.
        val map = JsonObject()
        map.addProperty("userId", userId)
        map.addProperty("loginFlag", "1")
        map.addProperty("deviceId", deviceId)
        // Any exception thrown while the request is being started is caught here and dropped.
        try {
            NetHelper.startNet(
                SpUtil.getString(Constant.COMPANY_ID)?.let {
                    ApiHelper.getApi(LoginApi::class.java)!!.loginState(
                        it, map
                    )
                },
                object : NetCallback<Objects>() {
                    override fun onFailure(error: HttpError) {
                        error.message?.let { MyToast.showText(it) }
                    }

                    override fun onSuccess(t: Objects?) {
                    }

                    override fun onNext(value: BaseEntity<Objects>) {
                        super.onNext(value)
                        when (value.code) {
                            0 -> {

                            }
                            else -> {

                            }
                        }
                    }
                },
                TAG
            )
        } catch (e: Exception) {
        }
    }

    /**
     * 检验登陆状态
     */
    fun hasLogin() {
        // Declares a local deviceId that shadows the field. Its value is read again from
        // DeviceUtil, not taken from the field.
        var deviceId: String = DeviceUtil.getAppDeviceId().toString()
        val json = JsonObject()

        // deviceType here is "0", while the password login sends "ANDROID".
        json.addProperty("deviceToken", SpUtil.getString("deviceToken"))
        json.addProperty("deviceType", "0")
        json.addProperty("deviceId", deviceId)

        // Runs only after getCompanyId has stored COMPANY_ID, which becomes the first argument of
        // the request.
        NetHelper.startNet(
            SpUtil.getString(Constant.COMPANY_ID)?.let {
                ApiHelper.getApi(LoginApi::class.java)!!.hasLogin(
                    it, json
                )
            },
            object : NetCallback<Boolean>() {

                override fun onNext(value: BaseEntity<Boolean>) {
                    // Code 0 confirms the session. Anything else shows a failure toast and deletes
                    // the saved token and TOKEN_401 flag, so the next attempt starts clean.
                    when (value.code) {
                        0 -> {
                            // startLoginApp is delayed 500 ms and loginState 1000 ms, each on its
                            // own thread. Both still run after the activity stack is cleared just
                            // below.
                            Thread {
                                Thread.sleep(500)
                                startLoginApp("1")
                            }.start()
                            Thread {
                                Thread.sleep(1000)
                                loginState()
                            }.start()

                            // Every tracked activity is finished and MainActivity is started from
                            // the application object, so the login screen does not stay on the
                            // back stack.
                            ActivityManageUtil.finishAllActivity()
                            MainActivity.skipTo(
                                MyApplication.app, true
                            )

                            Keyboard.hideSoftKeyboard(this@LoginActivity)

                        }
                        else -> {
                            MyToast.showText("登陆失败")
                            SpUtil.spEditor.remove(Constant.USER_REQUESTER_TOKEN).remove(Constant.TOKEN_401).apply()
                        }
                    }
                }

                override fun onSuccess(t: Boolean?) {}

                override fun onFailure(error: HttpError) {
                    error.message?.let { MyToast.showText(it) }
                }
            }, TAG
        )
    }


    /**
     * 通知服务端应用的登录状态
     */
    fun startLoginApp(flag: String) {
        // Sends the device id, phoneSystem "0" and the given flag. The one call in this class
        // passes "1" after a confirmed login.
        val json = JsonObject()
        json.addProperty("deviceId", deviceId)
        json.addProperty("phoneSystem", "0")
        json.addProperty("flag", flag)
        val api = ApiHelper.getApi(UserApi::class.java)!!
        NetHelper.startNet(
            (api).startLoginApp(json),
            object : NetCallback<Objects>() {
                override fun onSuccess(t: Objects?) {}

                override fun onFailure(error: HttpError) {
                    error.message?.let { MyToast.showText(it) }
                }
            }, TAG
        )
    }

    /**
     * Second link in the login chain. Every path that obtains a token ends up here, and on success
     * it goes on to hasLogin.
     */
    internal fun getCompanyId() {
        val api = ApiHelper.getApi(UserApi::class.java)!!
        NetHelper.startNet(
            api.getCompanyId(),
            object : NetCallback<HomeBean.CompanyBannerListBean>() {
                override fun onFailure(error: HttpError) {
                    MyToast.showText("请您检查当前的网络是否正常")
                }

                // The company id is saved only when the response body is non-null, but hasLogin
                // runs either way. In that case it uses whatever COMPANY_ID is already stored.
                override fun onSuccess(t: HomeBean.CompanyBannerListBean?) {
                    Thread {
                        Thread.sleep(20)
                        if (t != null) {
                            SpUtil.putString(Constant.COMPANY_ID, t.companyId)
                        }
                        hasLogin()
                    }.start()
                }
            }, TAG
        )
    }

}
