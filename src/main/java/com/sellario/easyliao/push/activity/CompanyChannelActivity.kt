/*
 * Handles a tap on a push notification that arrived through Umeng's vendor channel. onCreate only
 * sets the layout. onMessage, overridden from the Umeng base class, reads the payload into
 * MsgBodyBean. When it asks to open the app, it shows a toast and goes to MainActivity.
 */
package com.sellario.easyliao.push.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.google.gson.Gson
import com.umeng.message.UmengNotifyClickActivity
import com.sellario.easyliao.R
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.push.model.MsgBodyBean
import com.sellario.easyliao.view.MyToast
import org.json.JSONObject

class CompanyChannelActivity : UmengNotifyClickActivity() {

    companion object {
        private val TAG = CompanyChannelActivity::class.java.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_channel)
    }


    override fun onMessage(intent: Intent) {
        super.onMessage(intent)
        // Without a "body" extra the method stops after the base call and does nothing.
        val body = intent.getStringExtra("body") ?: return
        Log.i(TAG, body)
        // Umeng's message JSON nests text/after_open/ticker/title in its own "body" object
        val json = JSONObject(body)
        // Falls back to the top-level object when there is no nested "body", so both payload
        // shapes fill the same fields.
        val bodyBean = Gson().fromJson((json.optJSONObject("body") ?: json).toString(), MsgBodyBean::class.java)
        // Any other after_open value, or a missing one, leaves the user on this screen with no
        // navigation.
        if (bodyBean.after_open == "go_app") {
            MyToast.showText("打开app")
            MainActivity.skipTo(MyApplication.app, false)
        }
    }
}
