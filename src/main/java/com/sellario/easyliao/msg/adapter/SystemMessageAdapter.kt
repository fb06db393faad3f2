package com.sellario.easyliao.msg.adapter

import android.content.Context

import com.sellario.easyliao.msg.model.MsgBean

/**
 * System message rows: time, title, content and the unread dot, as the safety assistant's rows.
 */
class SystemMessageAdapter(mContext: Context, functionBeans: ArrayList<MsgBean>?) :
    SafeMessageAdapter(mContext, functionBeans) {

    interface OnclickListen : SafeMessageAdapter.OnclickListen
}
