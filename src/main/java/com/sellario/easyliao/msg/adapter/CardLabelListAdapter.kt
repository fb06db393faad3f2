/*
 * Lists Contact entries in a RecyclerView, showing only each contact's name in a row built from
 * the search item layout. Binding sets the name and attaches a click that hands the position and
 * the Contact to the listener registered with setOnClickListen. The payload overload rebinds only
 * when the payload list is empty.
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
import com.sellario.easyliao.view.contact.search.Contact

/**
 *  标签信息
 */
class CardLabelListAdapter(private val mContext: Context, private val itemBeans: List<Contact>?) : RecyclerView.Adapter<CardLabelListAdapter.MeViewHolder>() {
    /**
     * Null until a listener is set, and clicks do nothing until then.
     */
    private var onclickListen: OnclickListen? = null

    interface OnclickListen {
        /**
         * 点击
         *
         * @param positionInt 位置
         * @param bean        item对象
         */
        fun onClick(positionInt: Int, bean: Contact)
    }


    internal fun setOnClickListen(onclickListen: OnclickListen) {
        this.onclickListen = onclickListen
    }


    class MeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var labelListName: TextView = itemView.findViewById(R.id.tv_name)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.activity_search_item, parent, false)
        return MeViewHolder(v)
    }

    @SuppressLint("RecyclerView", "SetTextI18n")
    override fun onBindViewHolder(holder: MeViewHolder, position: Int) {
        // A null list or an out-of-range position skips the bind, so the recycled row keeps its
        // old name.
        if (null == itemBeans || position >= itemBeans.size) {
            return
        }
        holder.labelListName.text = itemBeans[position].name
        if (position == itemBeans.lastIndex) {
            //最后一条
        } else {
            //不是最后一条
        }
        holder.itemView.setOnClickListener {
            // Reads itemBeans[position] when the click happens, so the reported Contact is
            // whatever sits at that index at click time rather than at bind time.
            if (null != onclickListen) {
                onclickListen!!.onClick(position, itemBeans[position])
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
