/*
 * Shows chart entries in a RecyclerView, each row with the entry's name and a remove icon whose
 * tap is sent to a registered listener. Rows come from item_edit_crm_chart and are filled in
 * onBindViewHolder from the nullable list, which counts as empty when null. Until setOnClickListen
 * registers EditCRMChartActivity, taps on the icon do nothing.
 */
package com.sellario.easyliao.crm.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.crm.activity.EditCRMChartActivity
import com.sellario.easyliao.crm.model.EditChartBean

/**
 * The list is used in place, so count and binds follow its current contents.
 */
class DeleteChartAdapter
/**
 * 构造
 */
    (//上下文对象
        private val activity: Activity, //数据
        private val functionBeans: ArrayList<EditChartBean>?) : RecyclerView.Adapter<DeleteChartAdapter.DeleteViewHolder>() {
    // Null until setOnClickListen is called; taps are ignored while it is null.
    private var onclickListen: OnclickListen? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeleteViewHolder {
        val inflater = LayoutInflater.from(activity)
        //绑定新布局
        val inflate = inflater.inflate(R.layout.item_edit_crm_chart, parent, false)
        return DeleteViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: DeleteViewHolder, position: Int) {
        if (functionBeans != null) {
            // A position past the end, e.g. 5 on a 5-item list, leaves the holder untouched.
            if (position < functionBeans.size) {
                val functionBean = functionBeans[position]
                holder.myLeftText.text = functionBean.name
                holder.myLeftImage.setImageResource(R.mipmap.icon_borad_romove)
                // Set on every bind since a recycled holder may come from another row.
                holder.myLeftImage.visibility = View.VISIBLE
                // Passes the position and bean captured when this row was bound.
                holder.myLeftImage.setOnClickListener { if (onclickListen != null) onclickListen!!.onDeleteClick(position, functionBean) }
            }
        }
    }

    /**
     * 获取当前适配器中内容的总数
     */
    override fun getItemCount(): Int {
        // A null list gives 0, so nothing is bound.
        return functionBeans?.size ?: 0
    }

    private fun updateStatus(holder: DeleteViewHolder, position: Int) {
        if (functionBeans != null) {
            if (position < functionBeans.size) {
                val info = functionBeans[position]
                holder.myLeftImage.visibility = View.VISIBLE
                holder.myLeftText.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 内部类，用于初始化视图组件
     */
    class DeleteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once when the holder is created and reused on every bind.
         */
        var myLeftText: TextView = itemView.findViewById(R.id.tv_left)
        var myLeftImage: ImageView = itemView.findViewById<ImageView>(R.id.img_left)

    }

    // Overwrites any earlier listener; the activity type implements OnclickListen.
    internal fun setOnClickListen(onclickListen: EditCRMChartActivity) {
        this.onclickListen = onclickListen
    }

    interface OnclickListen {
        fun onDeleteClick(positionInt: Int, bean: EditChartBean)
    }
}
