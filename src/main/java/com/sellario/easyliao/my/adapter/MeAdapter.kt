/*
 * Binds a list of MeFunctionBean items to rows that show each item's name. Taps are reported to
 * one listener, registered through setOnClickListen, by passing the tapped item's type. A null
 * list is treated as empty.
 */
package com.sellario.easyliao.my.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellario.easyliao.R
import com.sellario.easyliao.my.model.MeFunctionBean
import com.sellario.easyliao.view.CustomTextView

class MeAdapter(private val mContext: Context, private val functionBeans: List<MeFunctionBean>?) : RecyclerView.Adapter<MeAdapter.MeViewHolder>() {

    /**
     * Null until setOnClickListen is called, so taps before then do nothing.
     */
    private var onclickListen: OnclickListen? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeViewHolder {
        val view = LayoutInflater.from(mContext).inflate(
                R.layout.me_item_function, parent, false);
        return MeViewHolder(view)
    }

    override fun onBindViewHolder(holder: MeViewHolder, position: Int) {
        // getItemCount already returns 0 for a null list, so this guard only matters if binding is
        // requested anyway.
        if (functionBeans == null || functionBeans.isEmpty()) return
        val functionBean = functionBeans[position]

        holder.mTvName.text = functionBean.name
        // The listener is set again on every bind, so a recycled row reports the type of the item
        // it currently shows.
        holder.itemView.setOnClickListener {
            onclickListen?.onClick(functionBean.type)
        }
    }

    override fun getItemCount(): Int {
        return functionBeans?.size ?: 0
    }

    inner class MeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTvName: CustomTextView = itemView
                .findViewById(R.id.tv_name)

    }

    interface OnclickListen {
        fun onClick(type: Int)
    }

    internal fun setOnClickListen(onclickListen: OnclickListen) {
        this.onclickListen = onclickListen
    }


}
