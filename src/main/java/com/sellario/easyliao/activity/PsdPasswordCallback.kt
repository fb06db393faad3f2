/*
 * Reports a password change result by toast: the server's error message on failure, if there is
 * one, and a fixed success text on success.
 */
package com.sellario.easyliao.activity

import com.sellario.easyliao.model.PassWordBean
import com.sellario.easyliao.net.HttpError
import com.sellario.easyliao.net.NetCallback
import com.sellario.easyliao.view.MyToast

class PsdPasswordCallback : NetCallback<PassWordBean>() {

    override fun onFailure(error: HttpError) {
        error.message?.let {
            MyToast.showText(it)
        }
    }

    override fun onSuccess(t: PassWordBean?) {
        MyToast.showText("修改成功")
    }
}
