/*
 * Binds a nullable list of monitored chats to rows showing the title, last message, time, an
 * unread badge and a channel icon picked from the channel name. A null list shows zero rows. Row
 * taps reach the one OnclickListen set through setOnClickListen, if there is one.
 */
package com.sellario.easyliao.visitor.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.visitor.model.VisitorBean

import java.util.ArrayList

/**
 * 访客列表：每行一个正在进行的访客对话（来源头像、标题、最后一条消息、时间、未读数）
 *
 * The adapter keeps the fragment's list object; the fragment refills it and calls
 * notifyDataSetChanged.
 */
class AllVisitorAdapter(private val activity: FragmentActivity, private val list: ArrayList<VisitorBean.ChatsBean>?) :
    RecyclerView.Adapter<AllVisitorAdapter.VisitorViewHolder>() {

    private var onclickListen: OnclickListen? = null

    interface OnclickListen {
        fun onClick(positionInt: Int, bean: VisitorBean.ChatsBean)
    }

    interface OnLongClickListen {
        fun onLongClick(positionInt: Int, bean: VisitorBean.ChatsBean)
    }

    fun setOnClickListen(onclickListen: OnclickListen) {
        this.onclickListen = onclickListen
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VisitorViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_visitor_all, parent, false)
        return VisitorViewHolder(view)
    }

    override fun onBindViewHolder(holder: VisitorViewHolder, position: Int) {
        // A null list or a position past its end leaves the row unbound.
        val bean = list?.getOrNull(position) ?: return
        holder.title.text = bean.messageTypeName ?: ""
        holder.content.text = bean.messageContent ?: ""
        holder.time.text = bean.createTimeStr ?: ""
        // unReadNum is a string, and null or non-numeric text counts as 0, which hides the badge.
        // Example: "7" shows 7, "150" shows 99+ and "abc" hides the badge.
        val unread = bean.unReadNum?.toIntOrNull() ?: 0
        if (unread > 0) {
            holder.unread.visibility = View.VISIBLE
            holder.unread.text = if (unread > 99) "99+" else unread.toString()
        } else {
            holder.unread.visibility = View.GONE
        }
        holder.channel.setImageResource(channelIcon(bean.channel))
        // The listener reads adapterPosition at tap time rather than the bound position, so a row
        // moved since binding reports its current index. NO_POSITION, a row pending removal, is
        // ignored.
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                list?.getOrNull(pos)?.let { onclickListen?.onClick(pos, it) }
            }
        }
    }

    override fun getItemCount(): Int = list?.size ?: 0

    /**
     * Matching ignores case, so "Baidu" and "BAIDU" both give the baidu icon. A null or unknown
     * channel falls to the other icon.
     */
    private fun channelIcon(channel: String?): Int = when (channel?.lowercase()) {
        "baidu" -> R.mipmap.icon_msg_baidu
        "google" -> R.mipmap.icon_msg_google
        "sogou" -> R.mipmap.icon_msg_sogou
        "360" -> R.mipmap.icon_msg_360
        else -> R.mipmap.icon_msg_other
    }

    class VisitorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val channel: ImageView = itemView.findViewById(R.id.img_visitor_channel)
        val unread: TextView = itemView.findViewById(R.id.tv_visitor_unread)
        val title: TextView = itemView.findViewById(R.id.tv_visitor_title)
        val time: TextView = itemView.findViewById(R.id.tv_visitor_time)
        val content: TextView = itemView.findViewById(R.id.tv_visitor_content)
    }
}
