/*
 * Binds a caller-owned, possibly null list of MsgBean to message rows, showing time, a type icon,
 * title, content, an unread dot and an importance badge. A full bind sets every view and attaches
 * a click handler that forwards the row's position and bean to the single listener stored by
 * setOnClickListen. A bind with any payload instead goes through updateStatus, which only re-reads
 * the unread dot, so callers can refresh read state without rebuilding the row.
 */
package com.sellario.easyliao.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.model.MsgBean

class MessageAdapter(
    private val mContext: Context, private val functionBeans: MutableList<MsgBean>?
) : RecyclerView.Adapter<MessageAdapter.MeViewHolder>() {
    /**
     * Stays null until setOnClickListen runs; until then row clicks do nothing.
     */
    private var onclickListen: OnclickListen? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageAdapter.MeViewHolder {
        return MeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_home, parent, false))
    }

    override fun onBindViewHolder(holder: MessageAdapter.MeViewHolder, position: Int) {
        // A null list or a position past its end ends the bind and leaves the recycled views as
        // they were.
        if (functionBeans == null) return
        if (position >= functionBeans.size) return
        val bean = functionBeans[position]
        holder.tvTime.text = (bean.createTime)
        // Only the exact text "customer" gets the client icon; every other value, null included,
        // gets the clue icon.
        holder.imgType.setImageResource(
            if (bean.messageType == "customer") R.mipmap.icon_message_client else R.mipmap.icon_message_clue
        )
        holder.tvTitle.text = (bean.messageTypeName)
        holder.tvName.text = (bean.messageContent)
        // Only the exact text "unread" shows the dot; GONE also frees its space in the layout.
        holder.vDot.visibility = if (bean.status == "unread") View.VISIBLE else View.GONE
        when (bean.importance) {
            "low" -> {
                holder.imgNew.visibility = View.VISIBLE
                holder.imgNew.setImageResource(R.mipmap.icon_message_low)
            }
            "middle" -> {
                holder.imgNew.visibility = View.VISIBLE
                holder.imgNew.setImageResource(R.mipmap.icon_message_middle)
            }
            "high" -> {
                holder.imgNew.visibility = View.VISIBLE
                holder.imgNew.setImageResource(R.mipmap.icon_message_high)
            }
            // Both a real null and the literal text "null" hide the badge. INVISIBLE keeps its
            // space, so the row layout does not shift.
            null, "null" -> holder.imgNew.visibility = View.INVISIBLE
        }
        // The lambda captures position and bean at bind time, so a click reports the values from
        // the last bind of this holder.
        holder.itemView.setOnClickListener {
            if (onclickListen != null) {
                onclickListen!!.onClick(position, bean)
            }
        }
    }

    override fun onBindViewHolder(holder: MeViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        // The payload contents are never inspected: any non-empty list goes to updateStatus.
        if (payloads.isEmpty()) {
            //为空
            onBindViewHolder(holder, position)
        } else {
            //当做payload处理  更新Holder
            updateStatus(holder, position)
        }
    }

    override fun getItemCount(): Int {
        // A null list reports zero rows, so no bind is requested for it.
        return functionBeans?.size ?: 0
    }

    inner class MeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTime: TextView = itemView.findViewById(R.id.tv_time)
        var imgType: ImageView = itemView.findViewById(R.id.img_type)
        var imgNew: ImageView = itemView.findViewById(R.id.img_new)
        var tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        var tvData: TextView = itemView.findViewById(R.id.tv_data)
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var vDot: View = itemView.findViewById(R.id.v_dot)
    }

    /**
     * Uses the same guards and the same "unread" rule as the full bind, so both paths agree on the
     * dot.
     */
    private fun updateStatus(holder: MeViewHolder, position: Int) {
        if (functionBeans == null) return
        if (position >= functionBeans.size) return
        val bean = functionBeans[position]
        holder.vDot.visibility = if (bean.status == "unread") View.VISIBLE else View.GONE
    }

    /**
     * Keeps one listener only; a later call replaces the earlier one.
     */
    internal fun setOnClickListen(onclickListen: OnclickListen) {
        this.onclickListen = onclickListen
    }

    internal interface OnclickListen {
        fun onClick(positionInt: Int, bean: MsgBean)
    }
}
