/*
 * Shows a notice screen for two login failures: either no account exists, or the account
 * authorised through third-party login is not bound to this account. The caller picks the case
 * with a boolean extra, and the confirm button closes this screen and opens login.
 */
package com.sellario.easyliao.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import kotlinx.android.synthetic.main.activity_login_no_account.*

/**
 * 无账号或授权的微信未绑定该账号时的提示页
 *
 */
class NoAccountOrUnbindWeChatActivity : BaseActivity() {
    companion object {
        private const val TAG = "NoAccountOrUnbindWeChatActivity"

        /**
         * Passes isNoAccount under the IS_NO_ACCOUNT key, which initView reads back.
         */
        fun skipTo(activity: Activity, isNoAccount: Boolean) {
            val intent = Intent(activity, NoAccountOrUnbindWeChatActivity::class.java)
            intent.putExtra("IS_NO_ACCOUNT", isNoAccount)
            activity.startActivity(intent)
        }
    }

    private var isNoAccount = false

    override fun getLayoutId() = R.layout.activity_login_no_account
    override fun getTAG() = TAG

    override fun initView() {
        // A missing extra defaults to true, so the no-account text from the layout stays in place.
        isNoAccount = intent.getBooleanExtra("IS_NO_ACCOUNT", true)
        if (!isNoAccount) {
            tv1.textSize = 14f
            tv1.setTextColor(ContextCompat.getColor(this, R.color.c_66))
            tv1.text = "您授权的微信未绑定该账号,\n请更换微信重新授权"
            tv2.visibility = View.GONE
        }
        tv_i_know.setOnClickListener {
            finish()
            LoginActivity.skipTo(this)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }
}
