/*
 * Shows chart entries in a RecyclerView, each row holding the entry's name and an add icon whose
 * tap goes to a registered listener. Rows are inflated from item_edit_crm_chart and filled in
 * onBindViewHolder from the nullable list, which counts as empty when null. Taps do nothing until
 * setOnClickListen has registered EditCRMChartActivity.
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
 * The list is read in place on every count and bind, so the rows reflect whatever it holds at that
 * moment.
 */
class AddChartAdapter
/**
 * 构造
 */
    (//上下文对象
        private val activity: Activity, //数据
        private val functionBeans: ArrayList<EditChartBean>?) : RecyclerView.Adapter<AddChartAdapter.DeleteViewHolder>() {
    // Stays null until setOnClickListen runs; while null, the icon's click handler does nothing.
    private var onclickListen: OnclickListen? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeleteViewHolder {
        val inflater = LayoutInflater.from(activity)
        //绑定新布局
        val inflate = inflater.inflate(R.layout.item_edit_crm_chart, parent, false)
        return DeleteViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: DeleteViewHolder, position: Int) {
        if (functionBeans != null) {
            // Guards against a position past the end, e.g. position 3 on a 3-item list, leaving
            // the holder unchanged.
            if (position < functionBeans.size) {
                val functionBean = functionBeans[position]
                holder.myLeftText.text = functionBean.name
                holder.myLeftImage.setImageResource(R.mipmap.icon_borad_add)
                // Reset on each bind because the holder may be recycled from another row.
                holder.myLeftImage.visibility = View.VISIBLE
                // The lambda keeps the position and bean from this bind and hands both to the
                // listener.
                holder.myLeftImage.setOnClickListener { if (onclickListen != null) onclickListen!!.onAddClick(position, functionBean) }
            }
        }
    }

    /**
     * 获取当前适配器中内容的总数
     */
    override fun getItemCount(): Int {
        // A null list reports 0 items, so no row is bound.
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
        var myLeftText: TextView
        var myLeftImage: ImageView

        /**
         * Views are found once per holder so each bind reuses them.
         */
        init {
            //初始化各个
            myLeftText = itemView.findViewById(R.id.tv_left)
            myLeftImage = itemView.findViewById(R.id.img_left)
        }
    }

    // Replaces any earlier listener; the parameter type implements OnclickListen.
    internal fun setOnClickListen(onclickListen: EditCRMChartActivity) {
        this.onclickListen = onclickListen
    }

    interface OnclickListen {
        fun onAddClick(positionInt: Int, bean: EditChartBean)
    }
}
