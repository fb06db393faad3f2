/*
 * Shows a flat list of MenuEntity as tabs, each with its externalName and an icon, and reports
 * icon taps to the OnclickListen set through setOnClickListen. The entry whose linkUrl matches the
 * fixed string gets the fixed more icon. Others load unIcon through GlideUtil or fall back to a
 * default image.
 */
package com.sellario.easyliao.more.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.bingoogolapple.badgeview.BGABadgeImageView

import com.sellario.easyliao.R
import com.sellario.easyliao.home.model.MenuEntity
import com.sellario.easyliao.more.activity.EditMenuActivity
import com.sellario.easyliao.utils.GlideUtil

class ShowMenuAdapter(private val activity: Activity, private val functionBeans: ArrayList<MenuEntity>?) : RecyclerView.Adapter<ShowMenuAdapter.DeleteViewHolder>() {
    /**
     * Null until setOnClickListen runs; taps before that are ignored.
     */
    private var onclickListen: OnclickListen? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeleteViewHolder {
        return DeleteViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_tab_view_show, parent, false))
    }

    override fun onBindViewHolder(holder: DeleteViewHolder, position: Int) {
        // A null list or an out-of-range position leaves the holder untouched.
        if (functionBeans == null || position >= functionBeans.size)
            return

        var bean = functionBeans!!.get(position)
        holder.inName.text = bean.externalName
        if (bean.linkUrl == "更多") {
            holder.imgIcon.setImageResource(R.mipmap.icon_more_d)
        } else {
            val unIcon = bean.unIcon
            if (unIcon == null || unIcon.isEmpty()) {
                holder.imgIcon.setImageResource(R.mipmap.icon_default_d)
            } else {
                GlideUtil.loadWrapImage(activity, unIcon,holder.imgIcon,5)
            }
        }

        // Only the icon is clickable; position and bean are captured at bind time.
        holder.imgIcon.setOnClickListener {
            if (onclickListen != null)
                onclickListen!!.showClick(position, bean)
        }

    }

    override fun getItemCount(): Int {
        // A null list counts as zero tabs.
        return functionBeans?.size?:0
    }

    class DeleteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var inName: TextView = itemView.findViewById<TextView>(R.id.tab_title)
        var imgIcon: BGABadgeImageView = itemView.findViewById<BGABadgeImageView>(R.id.tab_icon)
    }

    /**
     * Stores the activity as OnclickListen, so EditMenuActivity must implement that interface.
     */
    open internal fun setOnClickListen(onclickListen: EditMenuActivity) {
        this.onclickListen = onclickListen
    }

    interface OnclickListen {
        fun showClick(positionInt: Int, bean: MenuEntity)
    }
}
