/*
 * Lists menu entries in a RecyclerView, each row showing a name, a product type and an icon, and
 * reports taps on a row's add button to one registered listener. Rows reuse the shared item_menu
 * layout: the move handle is hidden and the delete slot shows the add icon. Until setOnClickListen
 * is called, taps do nothing, and a null list counts as empty.
 */
package com.sellario.easyliao.more.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.home.model.MenuEntity
import com.sellario.easyliao.more.activity.EditMenuActivity
import com.sellario.easyliao.utils.GlideUtil

class AddMenuAdapter(private val activity: Activity, private val functionBeans: ArrayList<MenuEntity>?) : RecyclerView.Adapter<AddMenuAdapter.DeleteViewHolder>() {

    private var onclickListen: OnclickListen? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeleteViewHolder {
        val delete = LayoutInflater.from(activity).inflate(R.layout.item_menu, parent, false)
        return DeleteViewHolder(delete)
    }

    override fun onBindViewHolder(holder: DeleteViewHolder, position: Int) {
        // If the list is null or too short, nothing is bound and a recycled row keeps whatever it
        // showed before.
        if (functionBeans != null && position < functionBeans.size) {
            val bean = functionBeans[position]
            holder.tvName.text = bean.externalName
            holder.inName.text = bean.productType
            // This adapter has no reordering, so the drag handle from the shared layout stays
            // hidden.
            holder.imgMove.visibility = View.GONE
            holder.delImg.setImageResource(R.mipmap.icon_menu_add)
            // A null or empty editIcon falls back to the default icon; otherwise GlideUtil loads
            // the image from editIcon.
            if (bean.editIcon.isNullOrEmpty()) {
                holder.imgIcon.setImageResource(R.mipmap.icon_default_s)
            } else {
                GlideUtil.loadWrapImage(activity, bean.editIcon!!, holder.imgIcon, 5)
            }
            // The click handler keeps the position and bean from this bind, so the listener
            // receives those values.
            holder.delImg.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (null != onclickListen) {
                        onclickListen!!.onAddClick(position, bean)
                    }
                }
            })
        }
    }

    override fun getItemCount(): Int {
        // A null list gives 0 rows, so onBindViewHolder is never called for it.
        return functionBeans?.size ?: 0
    }

    /**
     * Each row view is looked up once, when the holder is created, and binding reuses those
     * references.
     */
    class DeleteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvName: TextView = itemView.findViewById(R.id.name_tv)
        var inName: TextView = itemView.findViewById(R.id.name_in)
        var delImg: ImageView = itemView.findViewById(R.id.delete_img)
        var imgIcon: ImageView = itemView.findViewById(R.id.icon_img)
        var imgMove: ImageView = itemView.findViewById(R.id.move_img)
    }

    /**
     * The host implements this to learn which entry's add button was tapped.
     */
    internal interface OnclickListen {

        fun onAddClick(positionInt: Int, bean: MenuEntity)
    }

    /**
     * The field has type OnclickListen, so this assignment compiles only because EditMenuActivity
     * implements the interface.
     */
    internal fun setOnClickListen(onclickListen: EditMenuActivity) {
        this.onclickListen = onclickListen
    }

}
