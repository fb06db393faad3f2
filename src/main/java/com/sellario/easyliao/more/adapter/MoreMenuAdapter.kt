/*
 * Shows a vertical list of menu groups, one row per inner list of MenuEntity, each row holding a
 * title and a four-column grid built by the nested MyAdapter. Binding a row creates a fresh
 * MyAdapter for that group and wires two click paths. A row tap goes to the OnItemClickListen set
 * through setOnItemClickListen. A grid tap sets a stored flag, may queue a usage upload through
 * upLoadLog, and opens MoreShowActivity with the entry's linkUrl.
 */
package com.sellario.easyliao.more.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.support.annotation.LayoutRes
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.bingoogolapple.badgeview.BGABadgeImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.home.model.MenuEntity
import com.sellario.easyliao.http.apis.UserApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.more.activity.MoreShowActivity
import com.sellario.easyliao.more.fragment.MoreFragment
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.GlideUtil
import com.sellario.easyliao.utils.SpUtil

import java.util.Objects

class MoreMenuAdapter(private val mContext: FragmentActivity, private val functionBeans: List<List<MenuEntity>>?) : RecyclerView.Adapter<MoreMenuAdapter.MenuViewHolder>() {

    /**
     * Set only through setOnItemClickListen; while it is null, row taps do nothing.
     */
    private var onItemClickListen: OnItemClickListen? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        return MenuViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_more_list, parent, false))
    }

    /**
     * Replaced on every bind, so it holds only the grid adapter of the most recently bound row.
     */
    private var myAdapter: MyAdapter? = null
    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        if (functionBeans == null)
            return

        var bean = functionBeans!!.get(position)

        // Each pass overwrites the title, so it ends as the last entry's productType; an empty
        // group leaves the holder's previous text.
        var index = 0
        val size = bean.size
        while (index < size) {
            holder.tvTitle!!.text = bean[index].productType
            ++index
        }

        myAdapter = MyAdapter(R.layout.item_type_menu, bean)
        // Four columns: a group of six entries lays out as a row of four and a row of two.
        holder.rlMenu?.layoutManager = GridLayoutManager(mContext, 4)
        // A frozen RecyclerView ignores layout requests and scrolling, so the grid stays as first
        // laid out inside the row.
        holder.rlMenu?.isLayoutFrozen = true
        holder.rlMenu?.adapter = myAdapter

        // A row tap reports the row's first entry; an empty row has none to report.
        holder.itemView.setOnClickListener {
            if (onItemClickListen != null && bean.isNotEmpty())
                onItemClickListen!!.onReplaceClick(position, bean.get(0))
        }

        // This position is the tapped cell in the grid and shadows the row position; it indexes
        // the same bean list the grid was built from.
        myAdapter?.setOnItemClickListener { _, _, position ->
            SpUtil.putBoolean(Constant.IS_MORE, true)
            // Five externalName values each map to a functionType code from 1 to 5. The upload is
            // posted 100 ms later on the title view, so it runs after skipTo below has already
            // been called.
            if (bean[position].externalName == "CRM") {
                holder.tvTitle?.postDelayed({
                    upLoadLog("1")
                }, 100)
            }

            if (bean[position].externalName == "客户") {
                holder.tvTitle?.postDelayed({
                    upLoadLog("2")
                }, 100)
            }
            if (bean[position].externalName == "首页") {
                holder.tvTitle?.postDelayed({
                    upLoadLog("3")
                }, 100)
            }
            if (bean[position].externalName == "拨号") {
                holder.tvTitle?.postDelayed({
                    upLoadLog("4")
                }, 100)
            }
            if (bean[position].externalName == "消息") {
                holder.tvTitle?.postDelayed({
                    upLoadLog("5")
                }, 100)
            }

            // Entries without a linkUrl still set the flag and may upload, but open nothing.
            bean[position].linkUrl?.let {
                MoreShowActivity.skipTo(mContext as Activity, it)
            }
        }
    }

    /**
     * Sends the device id, a fixed phoneSystem value and the code through UserApi.functionClick;
     * both callbacks are empty, so the reply and any failure are dropped.
     */
    internal fun upLoadLog(functionType: String) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("deviceId", DeviceUtil.getAppDeviceId())
        jsonObject.addProperty("phoneSystem", "0")
        jsonObject.addProperty("functionType", functionType)
        val api = Objects.requireNonNull(ApiHelper.getApi(UserApi::class.java))!!
        NetHelper.startNet(api.functionClick(jsonObject), object : NetCallback<String>() {
            override fun onSuccess(s: String?) {
            }

            override fun onFailure(error: HttpError) {}
        }, "MainActivity")
    }


    override fun getItemCount(): Int {
        return functionBeans!!.size
    }

    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView? = itemView.findViewById<TextView>(R.id.tv_menu_title)
        val rlMenu: RecyclerView? = itemView.findViewById<RecyclerView>(R.id.list_item_menu)
    }

    /**
     * Grid adapter for one group; menuData is the same list it hands to BaseQuickAdapter.
     */
    class MyAdapter(@LayoutRes layoutResId: Int, @android.support.annotation.Nullable val menuData: List<MenuEntity>) : BaseQuickAdapter<MenuEntity, BaseViewHolder>(layoutResId, menuData) {
        @SuppressLint("ResourceType")
        override fun convert(helper: BaseViewHolder?, item: MenuEntity?) {
            item?:return
            helper?.setText(R.id.tv_menu_name, item.externalName)
            // This mContext belongs to BaseQuickAdapter, not the outer class, so the grid's
            // context must be an Activity. A null or empty editIcon shows the default icon.
            if (item.editIcon.isNullOrEmpty()) helper!!.getView<ImageView>(R.id.iv_menu_img).setImageResource(R.mipmap.icon_default_s)
            else GlideUtil.loadWrapImage(mContext as Activity, item.editIcon!!, helper!!.getView<ImageView>(R.id.iv_menu_img),5)
            // For that linkUrl, num must be non-null text that parses as an Int; a count such as 3
            // shows a badge reading 3, so the icon view must be a BGABadgeImageView in the layout.
            if (item.linkUrl == "消息" && item.num!!.toInt() > 0) {
                val bgaImageView = helper.getView<BGABadgeImageView>(R.id.iv_menu_img)
                bgaImageView.showTextBadge(item.num)
            }

        }

        override fun getItemCount(): Int {
            return this.menuData.size
        }
    }

    /**
     * Stores the fragment as OnItemClickListen, so MoreFragment must implement that interface.
     */
    open internal fun setOnItemClickListen(onItemClickListen: MoreFragment) {
        this.onItemClickListen = onItemClickListen
    }

    interface OnItemClickListen {
        fun onReplaceClick(positionInt: Int, bean: MenuEntity)
    }

}
