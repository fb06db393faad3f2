package com.sellario.easyliao.msg.adapter

import android.content.Context

import com.sellario.easyliao.msg.model.MsgBean

/**
 * Online-service reminder rows: the safety assistant's rows (time, title, content and the unread dot); a payload bind
 * (the row was marked read) refreshes only the dot.
 */
class OnlineMessageAdapter(mContext: Context, functionBeans: ArrayList<MsgBean>?) :
    SafeMessageAdapter(mContext, functionBeans) {

    interface OnclickListen : SafeMessageAdapter.OnclickListen

    override fun onBindViewHolder(holder: SafeMessageAdapter.MessageViewHolder, position: Int, payloads: MutableList<Any>) {
        // A payload (the row was marked read) refreshes only the dot.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            updateStatus(holder, position)
        }
    }
}
