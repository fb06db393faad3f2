/*
 * Receives results from the WeChat SDK. It creates an IWXAPI handle and passes each launching
 * intent to handleIntent, which calls back onReq or onResp. A successful response whose
 * transaction contains "LOGIN" has its code and state sent as a local broadcast under "CODE" and
 * "STATE". Every response path finishes the activity.
 */
package com.sellario.easyliao.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.sellario.easyliao.utils.Constant

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        api!!.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see it rather than the first launch
        // intent.
        setIntent(intent)
        // api was created in onCreate, which runs before any onNewIntent.
        api!!.handleIntent(intent, this)
    }

    /**
     * Incoming requests are ignored.
     */
    override fun onReq(baseReq: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                when {
                    // A null transaction compares as false and sends no broadcast. A transaction
                    // such as "LOGIN_1" matches.
                    resp.transaction?.contains("LOGIN") == true -> run {
                        val intent = Intent(Constant.INTENT_LOGIN_WEIXIN_RESP)
                        // The cast relies on responses tagged LOGIN being SendAuth responses.
                        val code = (resp as SendAuth.Resp).code
                        val state = resp.state
                        intent.putExtra("CODE", code)
                        intent.putExtra("STATE", state)
                        // LocalBroadcastManager delivers only to receivers registered in this
                        // app's process.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    }
                }
                finish()
            }
            // Denied, cancelled or failed auth closes the activity without a broadcast.
            BaseResp.ErrCode.ERR_AUTH_DENIED -> finish()
            BaseResp.ErrCode.ERR_USER_CANCEL -> finish()
            else -> finish()
        }
    }
}
