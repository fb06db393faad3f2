/*
 * Holds one IWXAPI registered with APP_ID for the app and starts a WeChat login by sending a
 * SendAuth request tagged with TRANSACTION_LOGIN.
 */
package com.sellario.easyliao.utils

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.view.MyToast
import java.security.SecureRandom

class WeiXinOpen private constructor(){
    private val api: IWXAPI

    init {
        api = WXAPIFactory.createWXAPI(MyApplication.app, APP_ID, true)
        api.registerApp(APP_ID)
        instance = this
    }

    fun login(){
        // A wxAppSupportAPI of 0 is taken as WeChat not installed: a toast is shown and nothing is
        // sent.
        if (api.wxAppSupportAPI == 0) {
            MyToast.showText("请先安装微信")
            return
        }

        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // state is a random non-negative number with a fixed suffix.
        req.state = SecureRandom().nextInt(Int.MAX_VALUE).toString() + "_easy_liao"
        req.transaction = TRANSACTION_LOGIN
        api.sendReq(req)
    }


    companion object {
        const val APP_ID = "YOUR_WECHAT_APP_ID"
        const val TRANSACTION_LOGIN = "LOGIN"
        private var instance: WeiXinOpen? = null

        /**
         * Creates the instance on first call; the init block also stores itself into instance.
         */
        fun getInstance(): WeiXinOpen? {
            if (instance == null) {
                instance = WeiXinOpen()
            }
            return instance
        }
    }

}
