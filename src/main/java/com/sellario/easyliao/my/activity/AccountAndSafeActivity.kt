/*
 * A security screen titled account and security. Its only action opens the password settings
 * screen. Both skipTo overloads start it; one also attaches a UserBean.
 */
package com.sellario.easyliao.my.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.my.model.UserBean
import kotlinx.android.synthetic.main.activity_account_and_salf.*

class AccountAndSafeActivity : BaseActivity() {

    override fun getTAG(): String {
        return TAG
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_and_salf
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        titleBar.setTitleContent("账号与安全")
        // Opens password settings through its skipTo, which passes no user data.
        tv_psd.setOnClickListener {
            //跳到密码设置
            PsdSettingActivity.skipTo(this@AccountAndSafeActivity)
        }
    }

    companion object {
        private val TAG = "AccountAndSafeActivity"
        /**
         * Attaches the UserBean under the key "DATA". initView here reads no intent extras.
         */
        fun skipTo(activity: Activity, data: UserBean) {
            val intent = Intent(activity, AccountAndSafeActivity::class.java)
            intent.putExtra("DATA",data)
            activity.startActivity(intent)
        }

        /**
         * Starts the screen with no extras.
         */
        fun skipTo(activity: Activity) {
            val intent = Intent(activity, AccountAndSafeActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
