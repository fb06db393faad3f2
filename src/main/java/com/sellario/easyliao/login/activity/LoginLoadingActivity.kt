/*
 * Polls the server for the authorization state of a login session and shows each result as a
 * toast. skipTo passes the session id under "SESSION_ID", which initData reads. initView then
 * starts a daemon Timer whose task posts message 1 to a Handler. Each poll therefore runs getWait
 * on the handler's thread, not on the timer thread. Polling goes on until onDestroy cancels the
 * timer, and no status code moves the user to another screen.
 */
package com.sellario.easyliao.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.http.apis.LoginApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.view.MyToast

import java.util.Timer
import java.util.TimerTask

import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

/**
 * 登录加载界面
 */
class LoginLoadingActivity : BaseActivity() {


    private var timer: Timer? = null
    private var task: TimerTask? = null
    /**
     * Null when the screen is opened through the overload without a session id; getWait then
     * passes null to NetHelper instead of a request.
     */
    private var sessionId :String? = null


    companion object {
        private const val TAG = "LoginLoadingActivity"

        fun skipTo(activity: Activity,sessionId: String) {
            val intent = Intent(activity, LoginLoadingActivity::class.java)
            intent.putExtra("SESSION_ID",sessionId)
            activity.startActivity(intent)
        }

        fun skipTo(activity: Activity) {
            val intent = Intent(activity, LoginLoadingActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun initData(@Nullable savedInstanceState: Bundle?) {
        sessionId = intent.getStringExtra("SESSION_ID")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_loading
    }

    @NotNull
    override fun getTAG(): String {
        return TAG
    }

    override fun initView() {
        startTimer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further scheduled runs, and the safe call covers a destroy that happens
        // before initView ran.
        timer?.cancel()
    }

    /**
     * Created during activity construction, which happens on the main thread, so the no-argument
     * Handler binds to that thread's Looper and getWait runs there.
     */
    private val handler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {

                getWait()
            }
        }

    }

    fun startTimer() {
        // Passing true makes the timer thread a daemon, so it does not keep the process alive.
        timer = Timer(true)
        // 延时1000ms后执行，5000ms执行一次
        task = object : TimerTask() {
            override fun run() {
                val message = Message()
                message.what = 1
                handler.sendMessage(message)
            }
        }
        // This overload is fixed-delay. With 1000 and 5000, the first poll comes about 1 s after
        // initView and later ones at about 6 s, 11 s and 16 s, each measured from the previous
        // run.
        timer!!.schedule(task, 1000, 5000)
    }

    private fun getWait(){
        NetHelper.startNet(if (sessionId != null) ApiHelper.getApi(LoginApi::class.java)!!.loginWaitStatus(sessionId!!) else null,
            object : NetCallback<Int>(){
            override fun onFailure(error: HttpError) {
                val message = error.message
                if (message != null){
                    MyToast.showText(message)
                }
            }

            override fun onSuccess(t: Int?) {
                // Codes 10 to 14, 4 and 20 each show a fixed message, and any other value,
                // including null, shows nothing. Even 13 or 14 leave the timer running.
                when(t){
                    10 -> {
                        MyToast.showText("无授权人")
                    }
                    11 -> {
                        MyToast.showText("授权人未绑定微信公众号")
                    }
                    12 -> {
                        MyToast.showText("等待授权中")
                    }
                    13 -> {
                        MyToast.showText("登录授权通过")
                    }
                    14 -> {
                        MyToast.showText("登录授权拒绝")
                    }
                    4 -> {
                        MyToast.showText("已过期")
                    }
                    20 -> {
                        MyToast.showText("此微信号下未绑定账号")
                    }
                }
            }
        },TAG)
    }
}
