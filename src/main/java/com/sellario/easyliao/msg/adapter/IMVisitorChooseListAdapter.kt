/*
 * Presents visitor card item options as a single-choice list of radio buttons and reports taps to
 * a registered OnclickListen. The selected row is tracked in index rather than in the views, and
 * each bind derives the checked state from it, so recycled holders show the correct state.
 * Checking a row stores its position and schedules a full rebind.
 */
package com.sellario.easyliao.msg.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import com.sellario.easyliao.R
import com.sellario.easyliao.msg.model.VisitorCardBean

class IMVisitorChooseListAdapter(private val mContext: Context, private val itemBeans: List<VisitorCardBean.ItemsBean>?) : RecyclerView.Adapter<IMVisitorChooseListAdapter.MeViewHolder>() {
    private var onclickListen: OnclickListen? = null
    /**
     * Starts at -1, so no option is checked until the user picks one.
     */
    private var index:Int? = -1
    fun addItemList(itemBeans:List<VisitorCardBean.ItemsBean>):List<VisitorCardBean.ItemsBean>{
        return itemBeans
    }

    private var itemBean: List<VisitorCardBean.ItemsBean> = ArrayList()

    internal fun setOnClickListen(onclickListen: OnclickListen) {
        this.onclickListen = onclickListen
    }


    class MeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rbValue:RadioButton=itemView.findViewById(R.id.rb_pop_item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_visitor_card_pop_choose_list, parent, false)
        return MeViewHolder(view)
    }

    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: MeViewHolder, position: Int) {
        if(itemBeans != null && position<itemBeans.size){
            // 标题
            val bean = itemBeans[position]
            holder.rbValue.text =bean.itemName
            // The listener is replaced before isChecked is set below, so the programmatic check
            // fires this row's listener, whose index test then makes it a no-op, instead of a
            // listener left over from the holder's previous position.
            holder.rbValue.setOnCheckedChangeListener{_, isChecked ->
                if (isChecked && index != position) {
                    // Posting the notify defers it until after this callback, since RecyclerView
                    // throws if it is notified while computing a layout. For example, with row 0
                    // checked, checking row 2 sets index to 2, and the rebind then unchecks row 0.
                    index=position
                    // rebind so the previously checked option shows unchecked
                    holder.rbValue.post { notifyDataSetChanged() }
                }
            }
            holder.rbValue.isChecked = index == position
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
        fun onClick(positionInt: Int, bean: VisitorCardBean.ItemsBean)
    }
    override fun getItemCount(): Int {
        return itemBeans?.size?:0
    }

    override fun onBindViewHolder(holder: MeViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }
    }

}
