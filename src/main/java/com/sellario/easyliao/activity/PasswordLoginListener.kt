/*
 * Handles the password login button. It reads both fields into LoginActivity, hashes the password,
 * signs the request and sends it with PasswordLoginCallback. The activity's psd, userId and
 * md5sign are overwritten on each click, so they always hold the values of the latest attempt.
 */
package com.sellario.easyliao.activity

import android.view.View
import android.widget.EditText

import com.sellario.easyliao.R
import com.sellario.easyliao.apis.LoginApi
import com.sellario.easyliao.net.LoginApiHelper
import com.sellario.easyliao.net.NetHelper
import com.sellario.easyliao.utils.MD5Util
import com.sellario.easyliao.view.MyToast

/**
 * LoginActivity密码登录监听
 */
class PasswordLoginListener(
        val loginActivity: LoginActivity
) : View.OnClickListener {


    override fun onClick(v: View?) {
        loginActivity.psd = loginActivity.findViewById<EditText>(R.id.et_psd).text.toString()
        loginActivity.userId = loginActivity.findViewById<EditText>(R.id.et_account).text.toString()
        val psdEdt = loginActivity.findViewById<EditText>(R.id.et_psd)
        // Rejects only exactly empty strings; text made of spaces passes the check.
        if (loginActivity.psd != "" && loginActivity.userId != "") {

            // Replaces psd with the MD5 of the typed text, so the hash, not the plain password, is
            // signed and sent.
            loginActivity.psd = MD5Util.MD5(psdEdt.text.toString())
            // The map must hold the same values passed to loginPost, including the literal ANDROID
            // device type, or the signature will not match the request.
            val signMap = mapOf(
                    "userId" to loginActivity.userId,
                    "password" to loginActivity.psd,
                    "deviceId" to loginActivity.deviceId,
                    "deviceType" to "ANDROID",
                    "ts" to loginActivity.ts,
                    "appKey" to "YOUR_WECHAT_APP_ID")
            loginActivity.md5sign = MD5Util.getStringSignatureData(signMap)
            val api = LoginApiHelper.getApi(LoginApi::class.java)!!
            NetHelper.startNet(api.loginPost(
                    loginActivity.deviceId,
                    "ANDROID",
                    loginActivity.psd!!,
                    loginActivity.ts,
                    loginActivity.userId!!,
                    loginActivity.md5sign!!
                    ), PasswordLoginCallback(this),loginActivity.getTAG())
        } else {
            MyToast.showText("账号或密码不能为空")
        }
    }

}
