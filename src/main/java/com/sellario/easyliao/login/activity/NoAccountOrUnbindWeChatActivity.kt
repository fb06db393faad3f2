/*
 * Shows a notice screen after a WeChat login attempt, in one of two variants picked by the
 * IS_NO_ACCOUNT extra. When the extra is false, the first text is restyled and replaced with the
 * unbound-WeChat message, and the second text is hidden; otherwise the layout's default texts
 * stay. Callers open it through skipTo, which sets that extra, and the acknowledge button closes
 * this screen and then opens MainActivity.
 */
package com.sellario.easyliao.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.home.activity.MainActivity
import kotlinx.android.synthetic.main.activity_login_no_account.*

class NoAccountOrUnbindWeChatActivity : BaseActivity() {
    private val TAG = "NoAccountOrUnbindWeChatActivity"
    private var isNoAccount = false

    override fun getTAG(): String = TAG

    override fun initView() {

        // A missing extra defaults to true, so a launch that bypasses skipTo shows the no-account
        // variant.
        isNoAccount = intent.getBooleanExtra("IS_NO_ACCOUNT", true)

        // The account exists but the authorized WeChat is not bound to it
        if (!isNoAccount) {
            tv1.textSize = 14f
            tv1.setTextColor(ContextCompat.getColor(this, R.color.c_66))
            tv1.text = "您授权的微信未绑定该账号,\n请更换微信重新授权"
            tv2.visibility = View.GONE
        }

        tv_i_know.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
                // finish() runs before the start call, and MainActivity is launched from
                // MyApplication.app rather than from this activity.
                MainActivity.skipTo(MyApplication.app)
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun getLayoutId(): Int = R.layout.activity_login_no_account


    companion object{
        /**
         * The extra key here must match the one read in initView, or the screen always falls back
         * to the no-account default.
         */
        fun skipTo(activity:Activity,isNoAccount:Boolean){
            var intent = Intent(activity, NoAccountOrUnbindWeChatActivity::class.java)
            intent.putExtra("IS_NO_ACCOUNT", isNoAccount)
            activity.startActivity(intent)
        }
    }
}
