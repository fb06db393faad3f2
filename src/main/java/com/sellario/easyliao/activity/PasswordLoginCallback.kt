/*
 * Handles the response to the password login sent by PasswordLoginListener. It reaches back into
 * that listener's LoginActivity for the dialog context, the account field, navigation and finish.
 */
package com.sellario.easyliao.activity

import android.widget.EditText

import com.sellario.easyliao.R
import com.sellario.easyliao.base.MainActivity
import com.sellario.easyliao.dialogs.HintDialog
import com.sellario.easyliao.model.WxCodeLoginBean
import com.sellario.easyliao.net.HttpError
import com.sellario.easyliao.net.LoginEntity
import com.sellario.easyliao.net.LoginNetCallback
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast

class PasswordLoginCallback(val listener: PasswordLoginListener):LoginNetCallback<WxCodeLoginBean>() {

    override fun onFailure(error: HttpError) {
        error.message?.let { MyToast.showText(it) }
    }

    override fun onSuccess(t: LoginEntity<WxCodeLoginBean>) {
        // Code 40001 shows a dialog whose button calls wxLogin to switch to WeChat authorization;
        // 0 completes the login; any other code is ignored without a message.
        when(t.code){
            40001->{
                HintDialog(
                        listener.loginActivity,
                        "提示",
                        "该企业已开启加密模式，请使用微信\n授权登录\n",
                        "去微信授权",
                        Runnable {
                            listener.loginActivity.wxLogin()
                        }
                ).show()
            }
            0->{
                // Unlike loginByWx, stores the token with a Bearer prefix, then saves the account
                // field text as the user id.
                SpUtil.putString(Constant.USER_REQUESTER_TOKEN, "Bearer${t.data!!.access_token}")
                SpUtil.putString(Constant.USER_ID, listener.loginActivity.findViewById<EditText>(R.id.et_account).text.toString())
                MainActivity.skipTo(listener.loginActivity)
                listener.loginActivity.finish()
            }
            else->{
            }
        }
    }

}
