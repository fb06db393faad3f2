/*
 * Shows a list of LabelBean entries in a RecyclerView, each row reusing the label card layout with
 * only its text filled in from createTime. The host builds the adapter with a possibly null list,
 * registers an OnclickListen through setOnClickListen, and receives the tapped row's position and
 * bean. A null list yields zero rows, and a position outside the list binds nothing.
 */
package com.sellario.easyliao.msg.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sellario.easyliao.R
import com.sellario.easyliao.msg.model.LabelBean

class ChatHistoryListAdapter(private val mContext: Context, private val itemBeans: List<LabelBean>?) : RecyclerView.Adapter<ChatHistoryListAdapter.MeViewHolder>() {
    /**
     * Null until setOnClickListen is called, and taps before that are ignored.
     */
    private var onclickListen: OnclickListen? = null

    internal fun setOnClickListen(onclickListen: OnclickListen) {
        this.onclickListen = onclickListen
    }


    class MeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var chatListName: TextView = itemView.findViewById(R.id.tv_label_small)
        var chatNum: TextView = itemView.findViewById(R.id.tv_label_num)
        var chatIcon: ImageView = itemView.findViewById(R.id.iv_label_small)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_card_label, parent, false)
        return MeViewHolder(view)
    }

    @SuppressLint("RecyclerView", "SetTextI18n")
    override fun onBindViewHolder(holder: MeViewHolder, position: Int) {
        if(itemBeans != null && position<itemBeans.size){
            // 标题
            holder.chatListName.text = itemBeans[position].createTime
            holder.chatListName.textSize=14f
            // INVISIBLE rather than GONE keeps the icon and count slots in the layout, so the text
            // stays where the card design places it.
            holder.chatIcon.visibility=View.INVISIBLE
            holder.chatNum.visibility=View.INVISIBLE
            if(itemBeans.lastIndex==position){

            }
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (onclickListen != null) {
                        // Reports the position captured at this bind, with the bean read from the
                        // list when the tap happens.
                        onclickListen!!.onClick(position,itemBeans[position])
                    }
                }

            })
        }
    }

    interface OnclickListen {
        fun onClick(positionInt: Int, bean: LabelBean)
    }
    override fun getItemCount(): Int {
        return itemBeans?.size?:0
    }

    override fun onBindViewHolder(holder: MeViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }
    }
}
