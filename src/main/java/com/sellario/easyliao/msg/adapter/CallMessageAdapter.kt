/*
 * Shows a list of MsgBean call messages in a RecyclerView, one row per message with its time,
 * customer name, customer phone and a dot whose visibility follows the message status. A full bind
 * fills the texts, sets the dot through updateStatus and attaches a row click that reports the
 * position and bean to the registered listener. A bind that carries payloads only reruns
 * updateStatus, so a caller can refresh just the dot by notifying a change with a payload. The
 * adapter keeps the caller's list as given, so later changes to it show only after the caller
 * notifies the adapter.
 */
package com.sellario.easyliao.msg.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.msg.fragment.CallMsgFragment
import com.sellario.easyliao.msg.model.MsgBean

class CallMessageAdapter(private val mContext: Context, private val functionBeans: ArrayList<MsgBean>?) : RecyclerView.Adapter<CallMessageAdapter.MessageViewHolder>() {
    /**
     * Stays null until setOnClickListen is called, and row clicks do nothing before then.
     */
    private var onclickListen: OnclickListen? = null

    interface OnclickListen {
        /**
         * 点击
         *
         * @param positionInt 位置
         * @param bean        item对象
         */
        fun onClick(positionInt: Int, bean: MsgBean)
    }


    /**
     * Takes the fragment itself as the listener, which compiles only because CallMsgFragment
     * implements OnclickListen.
     */
    internal fun setOnClickListen(onclickListen: CallMsgFragment) {
        this.onclickListen = onclickListen
    }

    class MessageViewHolder : RecyclerView.ViewHolder {
        var tvName: TextView
        var tvPhone: TextView
        var tvTime: TextView
        var vDot: View

        constructor(itemView: View) : super(itemView) {
            tvTime = itemView.findViewById(R.id.tv_time)
            tvName = itemView.findViewById(R.id.tv_name_content)
            tvPhone = itemView.findViewById(R.id.tv_phone_content)
            vDot = itemView.findViewById(R.id.v_dot)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_message_home_call, parent, false)
        return MessageViewHolder(v)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        // With a null list or a position past the end, the bind is skipped and the recycled row
        // keeps the texts it showed before.
        if (null == functionBeans || position >= functionBeans.size) {
            return
        }
        val functionBean = functionBeans[position]
        holder.tvTime.text = functionBean.createTimeStr
        holder.tvName.text = functionBean.customerName
        holder.tvPhone.text = functionBean.customerPhone
        updateStatus(holder, position)
        // The lambda captures the position and bean of this bind, so a later click reports those
        // values.
        holder.itemView.setOnClickListener {
            if (null != onclickListen) {
                onclickListen!!.onClick(position, functionBean)
            }
        }
    }


    /**
     * An empty payload list means a full rebind, while any payload refreshes only the status dot.
     */
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            updateStatus(holder, position)
        }
    }


    override fun getItemCount(): Int {
        return functionBeans?.size ?: 0
    }


    /**
     * Status "0" shows the dot; any other value, such as "1", makes it INVISIBLE, which hides the
     * dot but keeps its space in the row layout.
     */
    private fun updateStatus(holder: MessageViewHolder, position: Int) {
        if (null == functionBeans || position >= functionBeans.size) {
            return
        }
        val functionBean = functionBeans[position]
        if (functionBean.status == "0") {
            holder.vDot.visibility = View.VISIBLE
        } else {
            holder.vDot.visibility = View.INVISIBLE
        }
    }
}
