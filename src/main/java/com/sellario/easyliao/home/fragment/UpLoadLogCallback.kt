package com.sellario.easyliao.home.fragment

import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback

/** Function-click log: nothing to do with the answer. */
class UpLoadLogCallback : NetCallback<String>() {

    override fun onSuccess(t: String?) {
    }

    override fun onFailure(error: HttpError) {
    }
}
