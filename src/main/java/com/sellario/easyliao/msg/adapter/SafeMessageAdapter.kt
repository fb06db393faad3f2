/*
 * Open base adapter for notice rows from MsgBean in item_message_notice. A bind sets the time,
 * title and content, then updateStatus shows the unread dot. updateStatus is protected so a
 * subclass can refresh only the dot from a payload bind. This class does not override the payload
 * bind, so every bind here is a full one. Taps report the current adapter position and the bound
 * bean to the optional listener.
 */
package com.sellario.easyliao.msg.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.msg.model.MsgBean

/**
 * Safety assistant rows (login and account notices): time, title, content and the unread dot.
 */
open class SafeMessageAdapter(private val mContext: Context, private val functionBeans: ArrayList<MsgBean>?) :
    RecyclerView.Adapter<SafeMessageAdapter.MessageViewHolder>() {
    private var onclickListen: OnclickListen? = null

    interface OnclickListen {
        fun onClick(positionInt: Int, bean: MsgBean)
    }

    fun setOnClickListen(onclickListen: OnclickListen) {
        this.onclickListen = onclickListen
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        return MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_notice, parent, false))
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        // A null list or a position past its end returns early, leaving the holder as it was.
        if (functionBeans == null || position >= functionBeans.size) return
        val bean = functionBeans[position]
        holder.tvTime.text = bean.createTimeStr
        holder.tvTitle.text = bean.messageTypeName
        holder.tvContent.text = bean.messageContent
        updateStatus(holder, position)
        holder.itemView.setOnClickListener {
            // adapterPosition is read when the tap happens, so it can differ from the bound
            // position after moves, or be NO_POSITION while the row is being removed.
            onclickListen?.onClick(holder.adapterPosition, bean)
        }
    }

    override fun getItemCount(): Int {
        return functionBeans?.size ?: 0
    }

    protected fun updateStatus(holder: MessageViewHolder, position: Int) {
        // Uses the same guard as the bind, because subclasses call this directly from payload
        // binds.
        if (functionBeans == null || position >= functionBeans.size) return
        // status "0" is unread
        holder.vDot.visibility = if (functionBeans[position].status == "0") View.VISIBLE else View.INVISIBLE
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        val vDot: View = itemView.findViewById(R.id.v_dot)
    }
}
