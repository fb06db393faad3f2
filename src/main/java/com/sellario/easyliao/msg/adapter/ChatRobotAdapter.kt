/*
 * Lists robot question-and-answer entries, showing each entry's reply text in a row. The host
 * passes a possibly null list, registers an OnclickListen, and on a tap receives the row position
 * together with the bean that was bound to it. Only the list given at construction is shown, and a
 * null list yields zero rows.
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
import com.sellario.easyliao.model.QaBean

class ChatRobotAdapter(private val mContext: Context, private val itemBeans: List<QaBean.IMQaBean>?) : RecyclerView.Adapter<ChatRobotAdapter.MeViewHolder>() {
    private var onclickListen: OnclickListen? = null

    internal fun setOnClickListen(onclickListen: OnclickListen) {
        this.onclickListen = onclickListen
    }


    class MeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var qaName: TextView = itemView.findViewById(R.id.tv_left_qa)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_robot, parent, false)
        return MeViewHolder(view)
    }

    @SuppressLint("RecyclerView", "SetTextI18n")
    override fun onBindViewHolder(holder: MeViewHolder, position: Int) {
        if(itemBeans != null && position<itemBeans.size){
            // Read once here so the click listener below hands back this same object.
            val bean = itemBeans[position]
            // 回复内容，去掉换行
            holder.qaName.text = bean.reply?.replace("\n","")
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (onclickListen != null) {
                        onclickListen!!.onClick(position,bean)
                    }
                }

            })
        }
    }

    interface OnclickListen {
        fun onClick(positionInt: Int, bean: QaBean.IMQaBean)
    }
    override fun getItemCount(): Int {
        return itemBeans?.size?:0
    }

    override fun onBindViewHolder(holder: MeViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        // A full rebind runs only when no partial-update payloads were sent; otherwise only the
        // superclass call handles the update.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }
    }
}
