/*
 * Shows chat history records in a RecyclerView and picks a row kind for each record: sent by the
 * user, received by the user, or system. getItemViewType maps each IMChatHistory to a type number,
 * onCreateViewHolder turns that number into a holder class, and onBindViewHolder passes the record
 * to the holder's setData, which draws it. The click listener and the handler are given to the
 * send and accept holders only when those holders are created. Both must therefore be set before
 * the first rows are built, because setting them later reaches only holders created afterwards.
 */
package com.sellario.easyliao.msg.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.sellario.easyliao.msg.adapter.holder.ChatNullViewHolder
import com.sellario.easyliao.msg.adapter.holder.HistoryChatAcceptViewHolder
import com.sellario.easyliao.msg.adapter.holder.HistoryChatBuildViewHolder
import com.sellario.easyliao.msg.adapter.holder.HistoryChatSendViewHolder
import com.sellario.easyliao.msg.adapter.holder.IMBaseViewHolder
import com.sellario.easyliao.msg.model.IMChatHistory

class ChatHistoryAdapter(private val mContext: Context, private var itemBeans: ArrayList<IMChatHistory>?) : RecyclerView.Adapter<IMBaseViewHolder<IMChatHistory>>() {
    /**
     * Passed into holders when they are constructed instead of being read at click time.
     */
    private var onclickListen: OnclickListen? = null
    /**
     * Public so the owner can assign it before any rows are created. The send and accept holders
     * receive it.
     */
    var handler: Handler? = null

    interface OnclickListen {
        /**
         * 点击
         *
         * @param positionInt 位置
         * @param bean        item对象
         */
        fun onClick(positionInt: Int, bean: IMChatHistory)

        /**
         * 点击图片
         *
         * @param view
         * @param position 位置
         */
        fun onImageClick(view: View?, position: Int)

        /**
         * 链接长按监听
         *
         * @param view
         * @param position 位置
         */
        fun onLongClickLink(view: View?, position: Int)

        fun onLongClickImage(view: View?, position: Int)

        fun onLongClickText(view: View?, position: Int)

        fun onClickText(view: View?, position: Int)

        /**
         * 头像点击
         *
         * @param position 位置
         */
        fun onHeaderClick(position: Int)
    }


    internal fun setOnClickListen(onclickListen: OnclickListen) {
        this.onclickListen = onclickListen
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IMBaseViewHolder<IMChatHistory> {
        // Starts as ChatNullViewHolder, which stays in use for any type other than 0, 1 or 2.
        var holder: IMBaseViewHolder<IMChatHistory> = ChatNullViewHolder(parent)
        when (viewType) {
            0 -> holder = HistoryChatSendViewHolder(mContext, parent, onclickListen, handler)//自己发的
            1 -> holder = HistoryChatAcceptViewHolder(mContext, parent, onclickListen, handler)//对方发的
            2 -> holder = HistoryChatBuildViewHolder(parent)//系统消息
        }
        return holder
    }

    @SuppressLint("RecyclerView", "SetTextI18n")
    override fun onBindViewHolder(holder: IMBaseViewHolder<IMChatHistory>, position: Int) {
        // Resets the height to wrap content on every bind, so a recycled row's height follows its
        // new content.
        holder.itemView.layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        holder.itemView.tag = position
        // Any exception from setData, including one caused by a null list, is printed, and the row
        // is left as it was.
        try {
            holder.setData(itemBeans!![position])
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return itemBeans?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        //sender_type 0用户发消息，1用户接收消息
        when (itemBeans?.get(position)?.type) {
            "RECORD_SYSTEM_WELCOME",
            "EVENT_OPINION",
            "RECORD_SYSTEM" -> {
                return 3
            }
        }
        return itemBeans?.get(position)?.sender_type!!.toInt()
    }


    override fun onBindViewHolder(holder: IMBaseViewHolder<IMChatHistory>, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }
    }
}
