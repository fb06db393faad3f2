/*
 * Sets up the process-wide application: crash handling, Umeng analytics and push with vendor push
 * channels, Bugly, and Glide cache trimming. Push messages and notification taps go through Umeng
 * handlers that read the message's custom action and extras. Depending on those, the handlers open
 * screens, set the launcher badge, post event bus events or run a forced logout. Logout and
 * presence calls go through NetHelper.startNet with LoginApi requests built from values in SpUtil,
 * chiefly the requester token, the company id and the device token saved at push registration. An
 * activity lifecycle counter detects moves to the foreground, which call loginKick, and to the
 * background, which call backStage.
 */
package com.sellario.easyliao.base

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import android.util.Log

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.home.activity.SplashActivity
import com.sellario.easyliao.http.apis.LoginApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.ConfigUtil
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.msg.activity.AllMsgActivity
import com.sellario.easyliao.msg.model.AllMsgBean
import com.sellario.easyliao.push.model.ExtraBean
import com.sellario.easyliao.utils.ActivityManageUtil
import com.sellario.easyliao.utils.AppShortCutUtil
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.CrashHandler
import com.sellario.easyliao.utils.EventBusUtils
import com.sellario.easyliao.utils.JudgeUtil
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.webview.WebViewCommonActivity

import java.util.Objects

import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.oppo.OppoRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar
import org.json.JSONException
import org.json.JSONObject

/**
 * Registered as the default uncaught exception handler in onCreate, so an uncaught crash ends in
 * uncaughtException below.
 */
class MyApplication : MultiDexApplication(), Thread.UncaughtExceptionHandler {
    val TAG = MyApplication::class.java.name

    companion object {
        /**
         * Assigned at the start of onCreate, so reading it earlier throws
         * UninitializedPropertyAccessException; the handlers use it as the Context for starting
         * activities.
         */
        lateinit var app: MyApplication
    }

    /**
     * 自定义通知打开动作的回调处理。
     * UmengNotificationClickHandler是在BroadcastReceiver中被调用，故
     * 如果需启动Activity，需添加Intent.FLAG_ACTIVITY_NEW_TASK
     * */
    private val notificationClickHandlers: UmengNotificationClickHandler = object : UmengNotificationClickHandler() {

        override fun launchApp(context: Context, msg: UMessage) {
            Log.e("umenguuu", "helper launchApp extra:" + msg.extra.toString())
            super.launchApp(context, msg)
        }

        override fun openUrl(context: Context, msg: UMessage) {
            Log.e("umenguuu", "helper openUrl extra:" + msg.extra.toString())
            super.openUrl(context, msg)

            val token = SpUtil.getString(Constant.USER_REQUESTER_TOKEN)
            var newUrl = msg.url.toString()
            // Every "XXXX" in the pushed URL is replaced by the stored requester token, so a URL
            // ending in "?t=XXXX" gets the token at that spot; the !! means a tap with no stored
            // token throws.
            newUrl = newUrl.replace("XXXX", token!!)
            WebViewCommonActivity.skipTo(app, newUrl)
        }

        override fun openActivity(context: Context, msg: UMessage) {
            Log.e("umenguuu", "helper openActivity extra:" + msg.extra.toString())
            try {
                // The extras map becomes a JSONObject, and getString throws JSONException when
                // "url" is absent, so the catch below then starts no activity.
                val obj = JSONObject(msg.extra as Map<*, *>)
                val url = obj.getString("url")
                val extraBean = ExtraBean()
                extraBean.url = url
                Log.e("umenguuu", "helper url:$url")
                // A non-empty url opens the web view and an empty one opens the splash screen;
                // either way the ExtraBean goes under "bean".
                val intent: Intent = if (url.isNotEmpty()) {
                    Intent(context, WebViewCommonActivity::class.java)
                } else {
                    Intent(context, SplashActivity::class.java)
                }
                intent.putExtra("bean", extraBean)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * 获取通知自定义处理键（"custom"）的处理结果
         */
        override fun dealWithCustomAction(context: Context, msg: UMessage) {
            Log.e("umenguuu", "helper dealWithCustomAction extra:" + msg.extra.toString())
            Log.i(TAG, "消息内容:UMessage：-------->" + msg)
            //判断强制下线
            if (msg.custom == "off" && JudgeUtil.valid(
                    SpUtil.getString(Constant.USER_REQUESTER_TOKEN)
                )
            ) {
                // Forced logout only runs while a token is held: hasLoginOut reports the device
                // token, then loginOut is sent with the token. On success the token is removed and
                // MainActivity is opened.
                hasLoginOut()
                NetHelper.startNet(
                    SpUtil.getString(Constant.USER_REQUESTER_TOKEN)?.let {
                        ApiHelper.getApi(
                            LoginApi::class.java
                        )!!.loginOut(it)
                    },
                    object : NetCallback<Objects>() {
                        override fun onSuccess(t: Objects?) {
                            SpUtil.spEditor
                                .remove(Constant.USER_REQUESTER_TOKEN)
                                .apply()
                            MainActivity.skipTo(this@MyApplication)
                        }

                        override fun onFailure(error: HttpError) {

                        }
                    },
                    TAG
                )
            }
        }
    }

    override fun uncaughtException(t: Thread?, e: Throwable?) {
        // Lets Umeng analytics save its data before the process is killed; nothing is logged or
        // restarted here.
        MobclickAgent.onKillProcess(this)
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Drops Glide's whole in-memory cache.
        Glide.get(this).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        //根据手机内存情况适当调用
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory()
        }
        Glide.get(this).trimMemory(level)
    }

    override fun onCreate() {
        super.onCreate()
        // Must come first, because the handlers and callbacks set up below read the companion app.
        app = this
        // 设置UncaughtException异常捕捉类
        Thread.setDefaultUncaughtExceptionHandler(this)
        // 友盟
        initUmeng()

        //小米推送
        MiPushRegistar.register(this, Constant.XIAOMI_ID, Constant.XIAOMI_KEY)
        //华为推送
        HuaWeiRegister.register(this)
        //oppo推送
        OppoRegister.register(
            this,
            Constant.OPPO_KEY,
            Constant.OPPO_SECRET
        )

        //VIVO
        VivoRegister.register(this)

        //本地崩溃处理
        val crashHandler = CrashHandler.getInstance()
        crashHandler.init(app)
        // Bugly
        CrashReport.initCrashReport(applicationContext, Constant.BUGLY_KEY, true)
        this.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // Counts activities started but not yet stopped. Android starts the next activity
            // before stopping the previous one, so moving between screens goes 1→2→1 and never
            // hits zero; only leaving or returning to the app crosses zero.
            private var foregroundCount = 0
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

            override fun onActivityStarted(activity: Activity) {
                // Checked before counting, so a count of 0 means the app is coming to the
                // foreground. For example, a launch with a saved token sees 0, calls loginKick,
                // then becomes 1.
                if (foregroundCount <= 0 && JudgeUtil.valid(SpUtil.getString(Constant.USER_REQUESTER_TOKEN))) {
                    loginKick()
                }
                foregroundCount++
            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {
                // Decremented first, so the last stopped activity sees 0; then IS_BACK is set
                // false and backStage reports the move to the background.
                foregroundCount--
                if (foregroundCount <= 0 && JudgeUtil.valid(SpUtil.getString(Constant.USER_REQUESTER_TOKEN))) {
                    SpUtil.putBoolean(Constant.IS_BACK, false)
                    backStage()
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }

    /**
     * MultiDex is installed here, before onCreate, so classes in secondary dex files can load.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // 分包
        MultiDex.install(this)
    }

    /**
     * Configures Umeng and wires push. Registration saves the device token, the message handler
     * deals with badges and forced logout when a message arrives, and the click handler deals with
     * notification taps.
     */
    private fun initUmeng() {
        /**
         * UMConfigure.init(Context context, String appKey, String channel, int deviceType,
         * String pushSecret)
         *
         * 参数说明：
         * @param context:  应用的Context
         * @param appkey: 友盟应用appkey
         * @param channel: 渠道
         * @param deviceType: 设备类型，UMConfigure.DEVICE_TYPE_PHONE为手机
         * @param pushSecret: Push消息加密密钥
         */
        UMConfigure.init(
            this,
            Constant.UMENG_APP_KEY_ONE,
            "dev",
            UMConfigure.DEVICE_TYPE_PHONE,
            Constant.UMENG_APP_KEY_TWO
        )

        /**
         * 开启页面自动收集模式
         * @see MobclickAgent.PageMode
         */
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
        // Crash capture and Umeng logging both follow the debug flag in ConfigUtil.
        MobclickAgent.setCatchUncaughtExceptions(ConfigUtil.DEBUG)
        UMConfigure.setLogEnabled(ConfigUtil.DEBUG)

        val mPushAgent = PushAgent.getInstance(this)

        //注册推送服务
        mPushAgent.register(object : IUmengRegisterCallback {
            // The token stored under "deviceToken" is what hasLoginOut and loginKick read later;
            // until registration succeeds it is absent, and loginKick's !! on it would throw.
            override fun onSuccess(deviceToken: String) {
                if (ConfigUtil.LOG_ENABLE) {
                    Log.i(
                        TAG,
                        "注册成功：deviceToken：-------->" + deviceToken
                    )
                }
                //注册成功会返回device token
                SpUtil.putString("deviceToken", deviceToken)
            }

            // A failed registration stores nothing, so no device token is saved during that run.
            override fun onFailure(errCode: String, errDesc: String) {

            }
        })


        // 自定义消息的回调处理
        val messageHandler = object : UmengMessageHandler() {

            override fun handleMessage(context: Context?, msg: UMessage?) {
                super.handleMessage(context, msg)
                if (msg != null) {
                    Log.e(
                        TAG,
                        "消息内容:UMessage：-------->" + msg.extra.entries.toString()
                    )
                    // The "badge" extra must parse as a decimal integer, so "3" sets the launcher
                    // count to 3; when it is absent the count is left unchanged.
                    val badgeValue = msg.extra["badge"]
                    if (badgeValue != null) {
                        val badge =
                            badgeValue.toInt()
                        AppShortCutUtil.setCount(badge, context)
                    }
                    //判断强制下线
                    if (msg.custom == "off" && JudgeUtil.valid(
                            SpUtil.getString(Constant.USER_REQUESTER_TOKEN)
                        )
                    ) {
                        // In this path a successful loginOut only posts EXIT_KICK; the token is
                        // removed only by hasLoginOut's code 0 branch.
                        hasLoginOut()
                        NetHelper.startNet(
                            SpUtil.getString(Constant.USER_REQUESTER_TOKEN)?.let {
                                ApiHelper.getApi(
                                    LoginApi::class.java
                                )!!.loginOut(it)
                            },
                            object : NetCallback<Objects>() {
                                override fun onSuccess(t: Objects?) {
                                    EventBusUtils.post(Constant.EXIT_KICK)
                                }

                                override fun onFailure(error: HttpError) {

                                }
                            },
                            TAG
                        )
                    }
                    // Checked on its own, separate from "off"; it only posts SWITCH_STATUS and
                    // makes no network call.
                    if (msg.custom == "offOlineSwitch") {
                        EventBusUtils.post(Constant.SWITCH_STATUS)
                    }
                }

            }
        }
        // Setting this handler routes every received push message through handleMessage above.
        mPushAgent.messageHandler = messageHandler

        // 通知点击的回调处理
        mPushAgent.setNotificationClickHandler(object : UmengNotificationClickHandler() {

            override fun dealWithCustomAction(context: Context, msg: UMessage) {
                Log.i(TAG, "消息内容:UMessage：-------->" + msg)
                //强制下线
                if (msg.custom == "off") {
                    // Tapping a forced-logout notification clears the token, the chosen account
                    // and "ID" locally with no network call. It then closes every tracked
                    // activity, so MainActivity starts alone.
                    SpUtil.spEditor
                        .remove(Constant.USER_REQUESTER_TOKEN)
                        .remove(Constant.USER_CHOOSE_ACCOUNT)
                        .remove("ID")
                        .apply()
                    ActivityManageUtil.finishAllActivity()
                    MainActivity.skipTo(app)
                }
                if (msg.custom == "onlineMsg") {
                    // The businessAttr extra holds JSON parsed into AllMsgBean, and msgType is
                    // forced to "21" before the message screen opens.
                    val bean = Gson().fromJson<AllMsgBean>(msg.extra["businessAttr"], AllMsgBean::class.java)
                    bean.msgType = "21"
                    AllMsgActivity.skipTo(app, bean, false)
                }
                if (msg.custom == "monitorOnlineMsg") {
                    // Handled exactly like "onlineMsg", with the same parsing, the same msgType
                    // and the same target screen.
                    val bean = Gson().fromJson<AllMsgBean>(msg.extra["businessAttr"], AllMsgBean::class.java)
                    bean.msgType = "21"
                    // the bean goes under "DATA", which AllMsgActivity reads only with isVisitor false
                    AllMsgActivity.skipTo(app, bean, false)
                }
            }

            override fun openUrl(context: Context?, msg: UMessage?) {
                Log.i(TAG, "消息内容:UMessage：-------->" + msg)
                val token = SpUtil.getString(Constant.USER_REQUESTER_TOKEN)
                // Replaces "XXXX" with the token like the other openUrl, but posts OPEN_URL before
                // the web view starts; both msg and the stored token must be non-null.
                var newUrl = msg!!.url.toString()
                newUrl = newUrl.replace("XXXX", token!!)
                EventBusUtils.post(Constant.OPEN_URL)
                WebViewCommonActivity.skipTo(app, newUrl)
            }
        })

    }

    /**
     * Sends the device token in a JSON body to hasLoginOut for the stored company, and a missing
     * company id makes the request null. Only onNext with code 0 removes the token and returns to
     * MainActivity, while onSuccess does nothing.
     */
    fun hasLoginOut() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("deviceToken", SpUtil.getString("deviceToken"))
        NetHelper.startNet(
            SpUtil.getString(Constant.COMPANY_ID)?.let {
                ApiHelper.getApi(
                    LoginApi::class.java
                )!!.hasLoginOut(it, jsonObject)
            },
            object : NetCallback<String>() {
                override fun onSuccess(t: String?) {

                }

                override fun onNext(value: BaseEntity<String>) {
                    if (value.code != null && value.code == 0) {
                        SpUtil.spEditor
                            .remove(Constant.USER_REQUESTER_TOKEN)
                            .apply()
                        MainActivity.skipTo(this@MyApplication)

                    }
                }

                override fun onFailure(error: HttpError) {
                    error.message?.let { MyToast.showText(it) }
                }
            },
            TAG
        )
    }

    /**
     * Called when the started-activity count drops to zero; any error message is shown as a toast.
     */
    private fun backStage() {
        NetHelper.startNet(
            ApiHelper.getApi(LoginApi::class.java)!!.backStage(),
            object : NetCallback<String>() {
                override fun onSuccess(t: String?) {

                }

                override fun onNext(value: BaseEntity<String>) {
                    super.onNext(value)
                    value.code = 0;
                }

                override fun onFailure(error: HttpError) {
                    error.message?.let { MyToast.showText(it) }
                }
            },
            TAG
        )
    }

    /**
     * Called on each return to the foreground while a token is held. Both the company id and the
     * device token must be stored, since each is unwrapped with !!.
     */
    fun loginKick() {
        val jsonObject = JsonObject()
        jsonObject.addProperty(
            "deviceToken",
            SpUtil.getString("deviceToken")
        )

        NetHelper.startNet(
            ApiHelper.getApi(LoginApi::class.java)!!
                .loginKick(
                    SpUtil.getString(Constant.COMPANY_ID)!!,
                    SpUtil.getString("deviceToken")!!
                ),
            object : NetCallback<Objects>() {
                override fun onSuccess(t: Objects?) {}

                override fun onNext(value: BaseEntity<Objects>) {
                    // Any code other than 0, including a missing one, counts as kicked. In that
                    // case hasLoginOut runs on a new thread after a 20 ms sleep, so code 1 and
                    // null both lead there.
                    if (value.code == null || value.code != 0) {
                        Thread {
                            Thread.sleep(20)
                            hasLoginOut()
                        }.start()
                    }
                }

                override fun onFailure(error: HttpError) {
                    error.message?.let { MyToast.showText(it) }
                }
            },
            TAG
        )
    }
}
