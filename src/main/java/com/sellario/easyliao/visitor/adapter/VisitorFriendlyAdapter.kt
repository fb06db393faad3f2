/*
 * Shows a nullable list of FriendlyBean as RecyclerView rows, each with a name plus dialogue
 * count, a head icon and a status label chosen from a numeric status code. onCreateViewHolder
 * inflates the row layout, MeViewHolder looks up its three views once, and onBindViewHolder fills
 * them in for each position. Row clicks go to the listener set through setOnClickListen. That
 * listener can be set after rows are bound, because each click handler reads the field only when
 * it is tapped.
 */
package com.sellario.easyliao.visitor.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.visitor.model.FriendlyBean

class VisitorFriendlyAdapter(private val mContext: Context, itemBeans: List<FriendlyBean>?) : RecyclerView.Adapter<VisitorFriendlyAdapter.MeViewHolder>() {
    private val itemBeans: List<FriendlyBean>?
    private var onclickListen: OnclickListen? = null

    interface OnclickListen {
        fun onClick(positionInt: Int, bean: FriendlyBean)
    }

    internal fun setOnClickListen(onclickListen: OnclickListen) {
        this.onclickListen = onclickListen
    }

    init {
        this.itemBeans = itemBeans
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_im_visitor_friendly, parent, false)
        return MeViewHolder(view)
    }

    @SuppressLint("RecyclerView", "SetTextI18n")
    override fun onBindViewHolder(holder: MeViewHolder, position: Int) {
        // A null list or a position past the end leaves the row unfilled. Since getItemCount
        // reports zero for a null list, this mostly matters if the list is shorter than the count.
        if (itemBeans != null && position < itemBeans.size) {
            val bean = itemBeans[position]
            // For example, realName "Li" and numByDialogue 5 show as "Li(5)".
            holder.pyName.text = bean.realName + "(" + bean.numByDialogue + ")"
            // Code 3 gives the gray head and the offline label, 1 gives online and 2 gives busy.
            // Each branch parses runningStatus again.
            if (Integer.parseInt(bean.runningStatus) == 3) {
                holder.pyHead.setImageResource(R.mipmap.icon_visitor_friendly_head_gray)
                holder.pyStatus.text = "[离线]"
            } else if (Integer.parseInt(bean.runningStatus) == 1) {
                holder.pyHead.setImageResource(R.mipmap.icon_visitor_friendly_head)
                holder.pyStatus.text = "[在线]"
            } else if (Integer.parseInt(bean.runningStatus) == 2) {
                holder.pyHead.setImageResource(R.mipmap.icon_visitor_friendly_head)
                holder.pyStatus.text = "[忙碌]"
            }

            // If no listener is set, the click does nothing.
            holder.itemView.setOnClickListener { view ->
                if (onclickListen != null) {
                    onclickListen!!.onClick(position, bean)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return itemBeans?.size ?: 0
    }

    override fun onBindViewHolder(holder: MeViewHolder, position: Int, payloads: List<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        // An empty payload list means a full rebind is wanted, so all three views are refilled.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }
    }

    class MeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var pyHead: ImageView
        var pyName: TextView
        var pyStatus: TextView

        init {
            pyHead = itemView.findViewById(R.id.friendly_head)
            pyName = itemView.findViewById(R.id.friendly_name)
            pyStatus = itemView.findViewById(R.id.friendly_status)
        }
    }
}
