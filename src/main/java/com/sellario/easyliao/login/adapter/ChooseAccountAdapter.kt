/*
 * Turns a nullable list of account entries into rows showing real name, company id and company
 * name, and passes the tapped entry to a listener set through setOnclick. A null list gives zero
 * rows. The listener field is read at tap time, so it can be set before or after rows are bound.
 */
package com.sellario.easyliao.login.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.login.model.AccountChooseBean
import com.sellario.easyliao.utils.JudgeUtil

class ChooseAccountAdapter(
    private val context: Context,
    private val list: MutableList<AccountChooseBean.UserDetailsBean>?
) :
    RecyclerView.Adapter<ChooseAccountAdapter.CommonViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_choose_account, parent, false)
        return CommonViewHolder(itemView = view)
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        // Skips binding for a null list or an out-of-range position, which leaves a recycled
        // holder showing its previous text and click handler.
        if (list != null && list.size > position) {
            val bean = list[position]
            holder.tvTitle.text = JudgeUtil.setContent(bean.realName)
            // companyId and companyName are nullable; setContent shows "" for null.
            holder.tvAccountId.text = JudgeUtil.setContent(bean.companyId)
            holder.tvCompany.text = JudgeUtil.setContent(bean.companyName)

            // A fresh listener is attached on every bind, so a recycled row reports the bean it
            // currently shows.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A null listener makes taps do nothing.
                    itemClick?.onClick(bean)

                }

            })
        }
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    class CommonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes holder creation throw if item_choose_account lacks any of these ids.
         */
        var tvTitle = itemView.findViewById<TextView>(R.id.tv_title)!!
        var tvAccountId = itemView.findViewById<TextView>(R.id.tv_account_id)!!
        var tvCompany = itemView.findViewById<TextView>(R.id.tv_company)!!
    }

    private var itemClick: ItemClick? = null
    fun setOnclick(itemClick: ItemClick?) {
        this.itemClick = itemClick
    }

    interface ItemClick {
        fun onClick(bean: AccountChooseBean.UserDetailsBean?)
    }

}
