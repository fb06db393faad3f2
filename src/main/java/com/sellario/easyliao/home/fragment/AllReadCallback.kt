package com.sellario.easyliao.home.fragment

import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.utils.SpUtil

/**
 * Unread message count for the badge on the home tab's message button; also stored under
 * "unRead", which the bottom tab bar reads for its 消息 tab.
 */
class AllReadCallback(private val fragment: HomeFragment) : NetCallback<Int>() {

    override fun onSuccess(t: Int?) {
        val count = t ?: 0
        SpUtil.putInt("unRead", count)
        if (count > 0) {
            fragment.msgRight?.showTextBadge(count.toString())
        } else {
            fragment.msgRight?.hiddenBadge()
        }
    }

    override fun onFailure(error: HttpError) {
    }
}
