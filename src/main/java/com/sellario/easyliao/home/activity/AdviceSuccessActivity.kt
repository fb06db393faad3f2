/*
 * Confirmation screen shown after feedback is accepted: the title's back view only finishes it,
 * and the back-home button opens MainActivity through the application object.
 */
package com.sellario.easyliao.home.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.base.MyApplication
import kotlinx.android.synthetic.main.activity_advice_success.*

class AdviceSuccessActivity : BaseActivity() {

    override fun getLayoutId(): Int=R.layout.activity_advice_success

    override fun getTAG(): String=TAG

    override fun initView() {
        title_advice_success.setTitle("反馈结果")
        title_advice_success.leftView.setOnClickListener {
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        tv_back_home.setOnClickListener {
            // The application instance is passed instead of this activity, and this screen is not
            // finished here.
            MainActivity.skipTo(MyApplication.app)
        }
    }

    companion object {
        private val TAG = "AdviceSuccessActivity"
        fun skipTo(activity: Activity) {
            activity.startActivity(Intent(activity, AdviceSuccessActivity::class.java))
        }
    }
}
