/*
 * Shows label entries in a RecyclerView, with each row holding the label name and its count
 * wrapped in parentheses. Binding fills both texts and attaches a click that passes the position
 * and LabelBean to the listener set through setOnClickListen. The payload overload rebinds fully
 * only when no payload is given, and with payloads it does nothing beyond the base call.
 */
package com.sellario.easyliao.msg.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.msg.model.LabelBean

/**
 *  标签信息
 */
class CardLabelAdapter(private val mContext: Context, private val itemBeans: List<LabelBean>?) : RecyclerView.Adapter<CardLabelAdapter.MeViewHolder>() {
    /**
     * Null until setOnClickListen runs, and clicks are ignored until then.
     */
    private var onclickListen: OnclickListen? = null

    interface OnclickListen {
        /**
         * 点击
         *
         * @param positionInt 位置
         * @param bean        item对象
         */
        fun onClick(positionInt: Int, bean: LabelBean)
    }


    internal fun setOnClickListen(onclickListen: OnclickListen) {
        this.onclickListen = onclickListen
    }


    class MeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var labelName: TextView = itemView.findViewById(R.id.tv_label_small)
        var labelNum: TextView = itemView.findViewById(R.id.tv_label_num)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_card_label, parent, false)
        return MeViewHolder(v)
    }

    @SuppressLint("RecyclerView", "SetTextI18n")
    override fun onBindViewHolder(holder: MeViewHolder, position: Int) {
        // A null list or a position past the end skips the bind, leaving the recycled row's
        // earlier texts in place.
        if (null == itemBeans || position >= itemBeans.size) {
            return
        }
        val itemBean = itemBeans[position]
        holder.labelName.text = itemBean.name
        // A count of 5 is shown as "(5)".
        holder.labelNum.text = "(" + itemBean.count + ")"
        if (position == itemBeans.lastIndex) {
            //最后一条
        } else {
            //不是最后一条
        }
        // Reports the position and bean captured when this row was bound.
        holder.itemView.setOnClickListener {
            if (null != onclickListen) {
                onclickListen!!.onClick(position, itemBean)
            }
        }
    }

    override fun getItemCount(): Int {
        return itemBeans?.size ?: 0
    }

    override fun onBindViewHolder(holder: MeViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }
    }

}
