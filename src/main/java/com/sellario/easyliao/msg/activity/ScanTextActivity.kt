/*
 * Displays a string passed in the "TEXT" intent extra under a scan-result title. It closes with
 * the same popup_bottom animations as ScanActivity. onCreate reads and shows the text after
 * super.onCreate returns, while initView only sets the title.
 */
package com.sellario.easyliao.msg.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.view.TitleBar

class ScanTextActivity : BaseActivity() {
    private var textData: String? = null

    companion object {
        private const val TAG = "ScanTextActivity"
        fun skipTo(activity: Activity) {
            val intent = Intent(activity, ScanTextActivity::class.java)
            activity.startActivity(intent)
        }

        /**
         * Stores data under "TEXT", the same key onCreate reads back.
         */
        fun skipTo(activity: Activity, data: String) {
            val intent = Intent(activity, ScanTextActivity::class.java)
            intent.putExtra("TEXT", data)
            activity.startActivity(intent)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_text
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun initView() {
        findViewById<TitleBar>(R.id.web_title_text).setTitleContent("扫描结果");
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the no-argument skipTo the extra is missing, so textData is null and the TextView
        // shows empty text.
        textData = intent.getStringExtra("TEXT");
        findViewById<TextView>(R.id.web_text).text = textData
    }

    override fun initData(savedInstanceState: Bundle?) {

    }


    /**
     * The popup_bottom animations are applied on every close, matching ScanActivity's exit
     * transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.popup_bottom_show, R.anim.popup_bottom_close)
    }
}
