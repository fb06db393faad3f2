/*
 * Starts a screen whose code only sets the account cancellation title. The two skipTo overloads
 * differ only in whether a UserBean is attached under "DATA".
 */
package com.sellario.easyliao.my.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.my.model.UserBean
import kotlinx.android.synthetic.main.activity_account_destroy.*

class AccountDestroyActivity : BaseActivity() {
    override fun getTAG(): String {
        return TAG
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_destroy
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        // The title is the only view set up here.
        destroy_titleBar.setTitleContent("账号注销")
    }

    companion object {
        private val TAG = "AccountDestroyActivity"
        /**
         * The UserBean is put under the key "DATA"; nothing in this class reads it back.
         */
        fun skipTo(activity: Activity, data: UserBean) {
            val intent =
                Intent(activity, AccountDestroyActivity::class.java)
            intent.putExtra("DATA", data)
            activity.startActivity(intent)
        }

        /**
         * Starts the screen without a UserBean.
         */
        fun skipTo(activity: Activity) {
            val intent =
                Intent(activity, AccountDestroyActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
