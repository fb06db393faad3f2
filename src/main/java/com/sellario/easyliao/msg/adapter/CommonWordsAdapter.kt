/*
 * Displays a list of common-word strings, one per row, and passes the tapped string and its
 * position to a registered OnclickListen. The list is fixed at construction and may be null, in
 * which case no rows are shown. Both bind overloads are limited by annotation to API level N and
 * above.
 */
package com.sellario.easyliao.msg.adapter

import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellario.easyliao.R

class CommonWordsAdapter(private val mContext: Context, private val functionBeans: List<String>?) : RecyclerView.Adapter<CommonWordsAdapter.MeViewHolder>() {
    private var onclickListen: OnclickListen? = null

    internal fun setOnClickListen(onclickListen: OnclickListen) {
        this.onclickListen = onclickListen
    }


    class MeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvValue: TextView = itemView.findViewById(R.id.default_common_words)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_common_words, parent, false)
        return MeViewHolder(view)
    }


    @RequiresApi(Build.VERSION_CODES.N)
    override fun onBindViewHolder(holder: MeViewHolder, position: Int) {
        if(functionBeans != null && position<functionBeans.size){
            // 标题
            val bean = functionBeans[position]
            holder.tvValue.text = bean
            // The listener sits on the text view rather than on the whole row, so taps on row
            // padding outside the text view are not reported.
            holder.tvValue.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (onclickListen != null) {
                        onclickListen!!.onClick(position,bean)
                    }
                }

            })
        }
    }

    interface OnclickListen {
        fun onClick(positionInt: Int, bean: String)
    }
    override fun getItemCount(): Int {
        return functionBeans?.size?:0
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onBindViewHolder(holder: MeViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        // A full rebind runs only when no partial-update payloads were sent; otherwise only the
        // superclass call handles the update.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }
    }
}
