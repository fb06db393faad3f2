/*
 * Handles the password-change response: the server's msg is shown as a toast whatever the outcome,
 * and code 0 closes the password screen.
 */
package com.sellario.easyliao.my.activity

import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.my.model.PassWordBean
import com.sellario.easyliao.view.MyToast

class PsdUpdateCallback(private val listener: PsdCommitListener) : NetCallback<PassWordBean>() {

    override fun onSuccess(t: PassWordBean?) {
    }

    override fun onFailure(error: HttpError) {
        error.message?.apply { MyToast.showText(this) }
    }

    override fun onNext(value: BaseEntity<PassWordBean>) {
        // onNext sees the raw entity, so closing happens here; onSuccess does nothing.
        super.onNext(value)

        if (value.code == 0){
            listener.activity.finish()
        }
        value.msg?.apply { MyToast.showText(this) }
    }

}
