/*
 * RecyclerView adapter that always reports two rows, each inflated from item_login_from_pc. A row
 * gets its text and a click listener only when the list is non-null and the position is below two.
 * The listener forwards the row's UserBean to the registered ItemClick. Otherwise the row keeps
 * the layout's own text and has no listener.
 */
package com.sellario.easyliao.login.activity

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.my.model.UserBean

class LoginFromAdapter(private val context: Context, private val list: List<UserBean>?) :
    RecyclerView.Adapter<LoginFromAdapter.WebViewHolder>() {

    private var itemClick: ItemClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WebViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_login_from_pc, parent, false)

        return WebViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: WebViewHolder, position: Int) {
        if (list != null && position < 2) {
            var bean = list[position]
            holder.tvTitle.text = "CRM网页端登录"
            holder.tvLoginTime.text = "登录时间：2020-9-25 11:11:11"
            holder.itemView.setOnClickListener {
                if (itemClick != null){
                    itemClick!!.onClick(bean)
                }
            }
        }
    }

    /**
     * Accepts only a LoginFromActivity, although the field is typed as ItemClick. Setting it after
     * rows are bound still works, because the listener reads itemClick at click time.
     */
    fun setOnclick(itemClick: LoginFromActivity){
        this.itemClick = itemClick
    }

    override fun getItemCount(): Int {
        // Fixed at two whatever the list's size.
        return 2
    }

    class WebViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView = itemView.findViewById<TextView>(R.id.tv_title_from)!!
        var tvLoginTime: TextView = itemView.findViewById<TextView>(R.id.tv_login_time)!!
    }

    interface ItemClick {
        fun onClick(bean: UserBean?)
    }

}
