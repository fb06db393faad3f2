/*
 * Callback for the hasLoginOut request: a failure with a message is shown as a toast, and success
 * is ignored.
 */
package com.sellario.easyliao.my.activity

import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.view.MyToast

class HasLoginOutCallback: NetCallback<String>(){
    override fun onFailure(error: HttpError) {
        error.message?.apply { MyToast.showText(this) }
    }

    override fun onNext(value: BaseEntity<String>) {
        super.onNext(value)
        // The code is overwritten only after the base class has processed the entity, so that
        // handling still sees the server's code.
        value.code = 0
    }

    override fun onSuccess(t: String?) {
    }
}
