/*
 * Drives the app's launch screen. Creating the activity reports a launch to the server, and a
 * runnable posted on the signboard image decides 2000 ms later where the user goes. While the
 * first-launch flag is unset or true, a full-screen popup shows the agreement text with two
 * tappable links. Agree opens the guide and asks for storage and phone-state permissions, and
 * disagree clears the flag and closes. Otherwise the user goes to MainActivity, with a background
 * launch-login report when a token is stored. initData refreshes that token and sends the push id
 * and login state, and onActivityResult stores the system device id once phone-state access is
 * held.
 */
package com.sellario.easyliao.home.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.example.zhouwei.library.CustomPopWindow
import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.http.apis.LoginApi
import com.sellario.easyliao.http.apis.UserApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.http.net.ConfigUtil
import com.sellario.easyliao.login.model.UpdateTokenBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DensityUtil
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.JudgeUtil
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.utils.permission.AndPermission
import com.sellario.easyliao.utils.permission.PermissionsChecker
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.webview.WebViewCommonActivity

import io.reactivex.Observable

import java.util.Objects

class SplashActivity : BaseActivity() {
    private val TAG = "SplashActivity"
    /**
     * Read once when the activity is constructed, and used by every request body here.
     * getDeviceIdFromSystem writes to preferences and does not change this field.
     */
    private var deviceId: String = DeviceUtil.getAppDeviceId().toString();
    var popWindow: CustomPopWindow? = null
    /**
     * Kept so onDestroy can cancel the exact runnable that was posted.
     */
    private var delayedStart: Runnable? = null
    /**
     * Passed to AndPermission.startActivityForResult and matched in onActivityResult. Results with
     * any other request code are ignored there.
     */
    val REQUEST_CODE = 0x111
    override //界面初始化
    fun initView() {
        // The popup layout is inflated with no parent, and its views are looked up up front. The
        // delayed runnable fills and wires them only when it decides to show the popup.
        val privacyView = LayoutInflater.from(this).inflate(R.layout.item_privacy_agreement, null);
        val agree = privacyView.findViewById<TextView>(R.id.agree)
        val disagree = privacyView.findViewById<TextView>(R.id.disagree)
        val webContent = privacyView.findViewById<TextView>(R.id.content)
        // Runs on the main thread 2000 ms after setup unless the splash is destroyed first. The
        // first-launch flag defaults to true, so with nothing stored the agreement popup is shown.
        findViewById<ImageView>(R.id.img_signboard).postDelayed(object : Runnable{
            override fun run() {
                if (SpUtil.getBoolean(Constant.USER_IS_FIRST_GUIDE, true)) {
                    // Sized to the full screen width and the screen height plus 130 px. With focus
                    // and outside touch off, tapping outside does not dismiss it, so the user must
                    // choose agree or disagree.
                    popWindow = CustomPopWindow.PopupWindowBuilder(this@SplashActivity)
                        .size(DensityUtil.getWidthInPx(), DensityUtil.getHeightInPx() + 130)
                        .setView(privacyView)
                        .setFocusable(false)
                        .setOutsideTouchable(false)
                        .setClippingEnable(false)
                        .create()
                        .showAtLocation(
                            this@SplashActivity.findViewById<ConstraintLayout>(R.id.sp_parent),
                            Gravity.CENTER,
                            -1,
                            -1
                        );
                    // Spans are laid over a copy of the text the layout already holds, so the
                    // visible wording comes from the layout resource.
                    val text: CharSequence = webContent.text
                    val builder = SpannableStringBuilder(text)

                    // Two span objects are needed because attaching the same span instance a
                    // second time moves it instead of adding a second range.
                    val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#3478f6"))
                    val foregroundColorSpan1 = ForegroundColorSpan(Color.parseColor("#3478f6"))
                    val clickableSpan =object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            WebViewCommonActivity.skipTo(
                                this@SplashActivity,
                                ConfigUtil.getBaseUrl() + "webcall-app/app/view/#/userAgreement"
                            )
                        }
                    }
                    val clickableSpan1 =object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            WebViewCommonActivity.skipTo(
                                this@SplashActivity,
                                ConfigUtil.getBaseUrl() + "webcall-app/app/view/#/privacyPolicy"
                            )
                        }
                    }
                    // These are fixed character positions: 81 to 87 covers 6 characters and 88 to
                    // 94 covers another 6, with one unstyled character between them. If the layout
                    // text changes, these offsets must move with it. An end past the text length
                    // makes setSpan throw IndexOutOfBoundsException.
                    builder.setSpan(clickableSpan, 81, 87, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.setSpan(clickableSpan1, 88, 94, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.setSpan(foregroundColorSpan, 81, 87, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(foregroundColorSpan1, 88, 94, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    webContent.text = builder
                    // Without LinkMovementMethod, the TextView does not pass taps on to the
                    // ClickableSpans.
                    webContent.movementMethod = LinkMovementMethod.getInstance()
                    agree.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The guide is started first. Permissions are then requested only if
                            // at least one of the two is missing, and the splash finishes either
                            // way.
                            GuideActivity.skipTo(
                                this@SplashActivity,
                                true
                            )

                            if (PermissionsChecker.instance.lacksPermissions(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE
                                )
                            ) {
                                AndPermission.startActivityForResult(
                                    this@SplashActivity, REQUEST_CODE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
                                )
                            }
                            finish()
                        }
                    })
                    disagree.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Removing the key rather than writing false means the next launch
                            // reads the default true again and shows the popup once more.
                            SpUtil.getSpEditor().remove(Constant.USER_IS_FIRST_GUIDE).apply()
                            finish()
                        }
                    })
                    webContent.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                        }
                    })

                } else {
                    if (JudgeUtil.valid(SpUtil.getString(Constant.USER_REQUESTER_TOKEN))) {

                        // The report runs on a new thread after a 500 ms sleep. MainActivity is
                        // started right away on the main thread, so navigation does not wait for
                        // the report.
                        Thread(
                            object : Runnable {
                                override fun run() {
                                    Thread.sleep(500)
                                    startLoginApp("1")
                                }
                            }).start()
                        // Started through the application object, with false passed here, while
                        // the tokenless branch uses the skipTo default.
                        MainActivity.skipTo(MyApplication.app, false)

                    } else {
                        MainActivity.skipTo(
                            MyApplication.app
                        )
                    }
                }
                // The flag is read again here. After the popup branch it is still true, so the
                // splash stays open under the popup until a button finishes it; after navigation
                // it closes.
                if (!SpUtil.getBoolean(Constant.USER_IS_FIRST_GUIDE, true)) {
                    finish()
                }
            }
        }.also { delayedStart = it }, 2000)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation, before the delayed runnable fires, so the launch report is sent
        // even if the user later disagrees.
        startApp("0")
    }

    /**
     * The body carries deviceId, a fixed phoneSystem of "0" and the caller's flag, which is "0"
     * from onCreate. Failures show the server message as a toast, and a successful reply is
     * ignored.
     */
    fun startApp(flag : String) {
        val body = JsonObject()
        body.addProperty("deviceId", deviceId)
        body.addProperty("phoneSystem", "0")
        body.addProperty("flag", flag)
        val api = ApiHelper.getApi(UserApi::class.java)!!
        NetHelper.startNet(api.startApp(body), object : NetCallback<Objects?>() {
            override fun onFailure(error: HttpError) {
                error.message?.let { MyToast.showText(it) }
            }

            override fun onSuccess(data: Objects?) {
                return
            }
        }, getTAG())
    }


    //启动APP
    fun startLoginApp(flag : String) {
        val body = JsonObject()
        body.addProperty("deviceId", deviceId)
        body.addProperty("phoneSystem", "0")
        body.addProperty("flag", flag)
        val api = ApiHelper.getApi(UserApi::class.java)!!
        // Uses the same body shape as startApp with the flag "1", sent to a different endpoint. It
        // is called from the background thread started in the delayed runnable.
        NetHelper.startNet(api.startLoginApp(body), object : NetCallback<Objects?>() {
            override fun onFailure(error: HttpError) {
                error.message?.let { MyToast.showText(it) }
            }

            override fun onSuccess(data: Objects?) {
                return
            }
        }, getTAG())
    }

    //获取登陆状态
    fun loginState() {
        val body = JsonObject()
        body.addProperty("userId", SpUtil.getString(Constant.USER_ID))
        body.addProperty("loginFlag", "1")
        body.addProperty("deviceId", deviceId)
        var observable: Observable<BaseEntity<Objects>>? = null
        // The request is built only when a company id is stored. With none, observable stays null
        // and null is handed to startNet.
        SpUtil.getString(Constant.COMPANY_ID)?.let {
            val api = ApiHelper.getApi(LoginApi::class.java)!!
            observable = api.loginState(it, body)
        }
        NetHelper.startNet(observable, object : NetCallback<Objects?>() {
            override fun onFailure(error: HttpError) {
                error.message?.let { MyToast.showText(it) }
            }

            override fun onSuccess(data: Objects?) {
                return
            }
        }, getTAG())
    }

    /**
     * The call sites in onActivityResult check READ_PHONE_STATE before calling this method.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    private fun getDeviceIdFromSystem() {
        val deviceId: String
        // Below API 26 the id comes from TelephonyManager; from API 26 on, Build.getSerial is
        // used. Either way the result goes only to preferences under PHONE_DEVICE_ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //android8.0以下方法
            val manager =
                MyApplication.app.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            deviceId = manager.deviceId
        } else {
            //android8.0以上方法
            deviceId = Build.getSerial();
        }
        SpUtil.putString(Constant.PHONE_DEVICE_ID, deviceId)
    }
    /**
     * 初始化数据
     */
    override fun initData(savedInstanceState: Bundle?) {

        if (JudgeUtil.valid(SpUtil.getString(Constant.USER_REQUESTER_TOKEN))) {
            var body: JsonObject = JsonObject()
            // The stored token is sent as the refresh token, and a returned accessToken overwrites
            // the same key, so the next refresh sends the new value.
            body.addProperty("refreshToken", SpUtil.getString(Constant.USER_REQUESTER_TOKEN))
            val api = ApiHelper.getApi(LoginApi::class.java)!!
            NetHelper.startNet(api.refreshToken(body), object : NetCallback<UpdateTokenBean?>() {
                override fun onFailure(error: HttpError) {
                }

                override fun onSuccess(bean: UpdateTokenBean?) {
                    bean?.accessToken?.let {
                        SpUtil.putString(
                            Constant.USER_REQUESTER_TOKEN,
                            it
                        )
                    }
                }

                // Stores the token itself when the response code is 0, after super.onNext. If
                // onSuccess also runs, both write the same accessToken.
                override fun onNext(value: BaseEntity<UpdateTokenBean?>) {
                    super.onNext(value)
                    if (value.code == 0) {
                        value.data?.accessToken?.let {
                            SpUtil.putString(
                                Constant.USER_REQUESTER_TOKEN,
                                it
                            )
                        }
                    }

                }
            }, getTAG())
            // These two are called as soon as the refresh request is started, not from its
            // callbacks, so they do not wait for the new token.
            updateUmengToken()
            loginState()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }
    override fun getTAG(): String {
        return TAG
    }

    override fun onDestroy() {
        // Removing the runnable here stops the popup or navigation from running after the activity
        // is gone.
        findViewById<ImageView>(R.id.img_signboard).removeCallbacks(delayedStart)
        JudgeUtil.fixInputMethodManagerLeak(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            // Denied closes the splash. Granted and returning from settings both store the device
            // id only if phone-state access is now held, and the settings path also shows a toast.
            if (resultCode == AndPermission.PERMISSIONS_DENIED) {
                finish()
            } else if (resultCode == AndPermission.PERMISSIONS_GRANTED) {
                PermissionsChecker.instance.lacksPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                if (!PermissionsChecker.instance.lacksPermissions(Manifest.permission.READ_PHONE_STATE)) {
                    getDeviceIdFromSystem()
                }
            } else if (resultCode == AndPermission.PERMISSIONS_SETTING_BACK) {
                MyToast.showText("从设置权限返回")
                PermissionsChecker.instance.lacksPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                if (!PermissionsChecker.instance.lacksPermissions(Manifest.permission.READ_PHONE_STATE)) {
                    getDeviceIdFromSystem()
                }
            }
        }
    }


    /**
     * 向服务端推送设备token
     */
    private fun updateUmengToken() {
        var body = JsonObject()
        // The push id is read from the plain preference key "deviceToken" and sent with a fixed
        // device type and the stored user id.
        body.addProperty("uMengId", SpUtil.getString("deviceToken"))
        body.addProperty("deviceType", "ANDROID")
        body.addProperty("userId", SpUtil.getString(Constant.USER_ID))
        var observable: Observable<BaseEntity<Objects>>? = null
        // As in loginState, with no stored company id no request is built and startNet gets null.
        SpUtil.getString(Constant.COMPANY_ID)?.let {
            val api = ApiHelper.getApi(LoginApi::class.java)!!
            observable = api.pushToken(it, body)
        }
        NetHelper.startNet(observable, object : NetCallback<Objects?>() {
            override fun onFailure(error: HttpError) {
                error.message?.let { MyToast.showText(it) }
            }

            override fun onSuccess(data: Objects?) {
                return
            }
        }, getTAG())
    }
}
