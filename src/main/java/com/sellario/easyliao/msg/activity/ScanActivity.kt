/*
 * Shows a screen with two text buttons, close and login, and each of them just ends the activity;
 * initData does nothing. The finish override plays the popup_bottom animations whenever the screen
 * closes, so both buttons and any other call to finish share the same exit transition.
 */
package com.sellario.easyliao.msg.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity

class ScanActivity : BaseActivity() {

    companion object {
        private const val TAG = "ScanActivity"
        fun skipTo(activity: Activity) {
            val intent = Intent(activity, ScanActivity::class.java)
            activity.startActivity(intent)
        }
    }
    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scan
    }

    override fun getTAG(): String {
       return TAG
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_scan_close).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.tv_scan_login).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }


    /**
     * Calling overridePendingTransition right after super.finish sets the enter and exit
     * animations used for this closing transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.popup_bottom_show,R.anim.popup_bottom_close)
    }
}
