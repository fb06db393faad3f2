/*
 * Stores the id from a notification toggle reply under the ID preference key, which the next
 * toggle request sends back; failures are ignored.
 */
package com.sellario.easyliao.activity

import com.sellario.easyliao.model.NoticeBean
import com.sellario.easyliao.net.HttpError
import com.sellario.easyliao.net.NetCallback
import com.sellario.easyliao.utils.SpUtil

class NotificationToggleCallback : NetCallback<NoticeBean>() {
    override fun onSuccess(t: NoticeBean?) {
        SpUtil.putString("ID", "${t!!.id}")
    }

    override fun onFailure(error: HttpError) {
    }
}
