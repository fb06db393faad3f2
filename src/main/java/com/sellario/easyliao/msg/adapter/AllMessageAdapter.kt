/*
 * Binds message-centre rows from a list of AllMsgBean into item_message_all views. Each bind reads
 * the bean at its position, picks the avatar through headOf, caps the unread badge and tints
 * pinned rows. It then wires the row's tap and long press to the two optional listeners set
 * through the setters. The list is read on every bind and count, so the owner edits that same list
 * and then notifies the adapter.
 */
package com.sellario.easyliao.msg.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.msg.model.AllMsgBean

/**
 * Rows of the message centre: the notification categories (msgType "1".."5") and the chats
 * (msgType above 19, avatar by the visitor's channel), with the unread count and a tint for pinned
 * rows. It shows the list object it is given, so the owner changes that list and notifies.
 */
class AllMessageAdapter(private val mContext: Context, private val list: ArrayList<AllMsgBean>?) :
    RecyclerView.Adapter<AllMessageAdapter.AllMsgViewHolder>() {
    /**
     * Optional; until a listener is set, a tap does nothing.
     */
    private var onclickListen: OnclickListen? = null
    private var onLongClickListen: OnLongClickListen? = null

    interface OnclickListen {
        fun onClick(positionInt: Int, bean: AllMsgBean)
    }

    interface OnLongClickListen {
        fun onLongClick(positionInt: Int, bean: AllMsgBean)
    }

    fun setOnClickListen(onclickListen: OnclickListen) {
        this.onclickListen = onclickListen
    }

    fun setLongOnClickListen(onLongClickListen: OnLongClickListen) {
        this.onLongClickListen = onLongClickListen
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllMsgViewHolder {
        return AllMsgViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_all, parent, false))
    }

    override fun onBindViewHolder(holder: AllMsgViewHolder, position: Int) {
        // A null list or a position past its end returns without touching the holder.
        if (list == null || position >= list.size) return
        val bean = list[position]
        holder.imgHead.setImageResource(headOf(bean))
        holder.tvTitle.text = bean.messageTypeName
        holder.tvContent.text = bean.messageContent
        holder.tvTime.text = bean.createTimeStr
        // A missing or non-numeric count is treated as 0, so null or "abc" hides the badge. "7"
        // shows "7" and "150" shows "99+".
        val unread = bean.unReadNum?.toIntOrNull() ?: 0
        if (unread > 0) {
            holder.tvUnread.visibility = View.VISIBLE
            holder.tvUnread.text = if (unread > 99) "99+" else unread.toString()
        } else {
            holder.tvUnread.visibility = View.GONE
        }
        // Only the exact string "1" marks a row as pinned. Both the mark and the background are
        // set on every bind, because a recycled holder may still carry the previous row's state.
        val top = bean.top == "1"
        holder.tvTop.visibility = if (top) View.VISIBLE else View.GONE
        holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, if (top) R.color.c_F2F7FC else R.color.white))
        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time, not at bind time, so it follows later inserts
            // and moves. The bean is the one captured when the row was bound.
            onclickListen?.onClick(holder.adapterPosition, bean)
        }
        holder.itemView.setOnLongClickListener {
            onLongClickListen?.onLongClick(holder.adapterPosition, bean)
            // The long press counts as consumed only when a listener is set.
            onLongClickListen != null
        }
    }

    private fun headOf(bean: AllMsgBean): Int {
        // msgType "1" to "5" picks a category icon. Any other value, null included, falls through
        // to the channel icon, and an unknown or null channel uses icon_msg_other. For example,
        // msgType "20" with channel "360" gives icon_msg_360.
        return when (bean.msgType) {
            "1" -> R.mipmap.icon_msg_type_crm
            "2" -> R.mipmap.icon_msg_type_call
            "3" -> R.mipmap.icon_msg_type_safe
            "4" -> R.mipmap.icon_msg_type_system
            "5" -> R.mipmap.icon_msg_type_online
            else -> when (bean.channel) {
                "baidu" -> R.mipmap.icon_msg_baidu
                "google" -> R.mipmap.icon_msg_google
                "sogou" -> R.mipmap.icon_msg_sogou
                "360" -> R.mipmap.icon_msg_360
                else -> R.mipmap.icon_msg_other
            }
        }
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    class AllMsgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgHead: ImageView = itemView.findViewById(R.id.img_head)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvUnread: TextView = itemView.findViewById(R.id.tv_unread)
        val tvTop: TextView = itemView.findViewById(R.id.tv_top_mark)
    }
}
