/*
 * Callback for the loginState request: a failure with a message is shown as a toast, and success
 * needs no action.
 */
package com.sellario.easyliao.my.activity

import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.view.MyToast
import java.util.Objects

class LoginStateCallback: NetCallback<Objects>(){
    override fun onFailure(error: HttpError) {
        error.message?.apply { MyToast.showText(this) }
    }

    override fun onSuccess(t: Objects?) {
    }
}
