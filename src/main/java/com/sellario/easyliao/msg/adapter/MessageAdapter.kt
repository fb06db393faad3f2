/*
 * Binds CRM reminder rows (MsgBean) into item_message_home views. A full bind sets the time, type
 * icon, title, content, customer line and importance badge, then calls updateStatus for the unread
 * dot. The three-argument onBindViewHolder sends a bind that carries payloads to updateStatus
 * alone, so a notify with a payload changes only the dot. Taps go to the single optional listener
 * with the current adapter position.
 */
package com.sellario.easyliao.msg.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.msg.model.MsgBean

/**
 * CRM reminder rows: time, customer/clue icon, importance badge, title, content and the unread dot
 * (status "0" is unread). A payload bind refreshes only the dot.
 */
class MessageAdapter(
    private val mContext: Context, private val functionBeans: ArrayList<MsgBean>?
) : RecyclerView.Adapter<MessageAdapter.MeViewHolder>() {
    private var onclickListen: OnclickListen? = null

    interface OnclickListen {
        fun onClick(positionInt: Int, bean: MsgBean)
    }

    fun setOnClickListen(onclickListen: OnclickListen) {
        this.onclickListen = onclickListen
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeViewHolder {
        return MeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_home, parent, false))
    }

    override fun onBindViewHolder(holder: MeViewHolder, position: Int) {
        if (functionBeans == null || position >= functionBeans.size) return
        val bean = functionBeans[position]
        holder.tvTime.text = bean.createTimeStr
        // Only "customer" picks the client icon; any other dataType, null included, shows the clue
        // icon.
        holder.imgType.setImageResource(
            if (bean.dataType == "customer") R.mipmap.icon_message_client else R.mipmap.icon_message_clue
        )
        holder.tvTitle.text = bean.messageTypeName
        holder.tvName.text = bean.messageContent
        holder.tvData.text = bean.customerName
        // The customer line is hidden when the name is null or empty. It is set both ways on every
        // bind so a recycled row never keeps the old state.
        holder.tvData.visibility = if (bean.customerName.isNullOrEmpty()) View.GONE else View.VISIBLE
        updateStatus(holder, position)
        // "low", "middle" and "high" each show their own badge. Any other value, null included,
        // makes the badge INVISIBLE, which keeps its space in the layout.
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
            else -> holder.imgNew.visibility = View.INVISIBLE
        }
        holder.itemView.setOnClickListener {
            onclickListen?.onClick(holder.adapterPosition, bean)
        }
    }

    override fun onBindViewHolder(holder: MeViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full bind, as from notifyItemChanged(pos). A call such as
        // notifyItemChanged(pos, anyPayload) lands in the else branch and refreshes only the dot.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            updateStatus(holder, position)
        }
    }

    override fun getItemCount(): Int {
        return functionBeans?.size ?: 0
    }

    private fun updateStatus(holder: MeViewHolder, position: Int) {
        // The status is read from the list again instead of from a captured bean, so a payload
        // bind after the owner changed the status shows the new value.
        if (functionBeans == null || position >= functionBeans.size) return
        // Status "0" shows the unread dot; any other value hides it with INVISIBLE.
        holder.vDot.visibility = if (functionBeans[position].status == "0") View.VISIBLE else View.INVISIBLE
    }

    class MeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val imgType: ImageView = itemView.findViewById(R.id.img_type)
        val imgNew: ImageView = itemView.findViewById(R.id.img_new)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvData: TextView = itemView.findViewById(R.id.tv_data)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val vDot: View = itemView.findViewById(R.id.v_dot)
    }
}
