/*
 * Shows a paged, pull-to-refresh list of messages fetched through MsgApi, lets the user mark them
 * read one at a time or all at once, and opens each one in a web view. A refresh resets to page 1
 * and replaces the contents of the shared list. A load-more appends the next page to that same
 * list, which the adapter was given in createView, so every change to the list is followed by an
 * adapter notification. createView has to run before any network callback, because it creates the
 * list, the adapter and the views those callbacks touch. Marking all read, or the fragment
 * becoming visible again, triggers a refresh and also calls allRead on the host AllMsgActivity.
 */
package com.sellario.easyliao.msg.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.ConfigUtil
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.msg.activity.AllMsgActivity
import com.sellario.easyliao.msg.adapter.OnlineMessageAdapter
import com.sellario.easyliao.msg.model.MsgBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DensityUtil
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.TitleBar
import com.sellario.easyliao.view.recycle.BaseRefreshLayout
import com.sellario.easyliao.view.recycle.MyLinearLayoutManager
import com.sellario.easyliao.view.recycle.apis.OnRefreshLoadMoreListener
import com.sellario.easyliao.view.recycle.apis.RefreshLayout
import com.sellario.easyliao.view.webview.WebViewCommonActivity

import java.util.ArrayList
import java.util.Objects

/**
 * Serves as the refresh/load-more listener of its own refresh layout and as the click listener of
 * its adapter.
 */
class OnlineMsgFragment : BaseFragment(), OnRefreshLoadMoreListener,
    OnlineMessageAdapter.OnclickListen {
    private var adapter: OnlineMessageAdapter? = null
    /**
     * This is the same list instance the adapter holds. It stays null until createView runs, which
     * is why the callbacks use it with a non-null assertion.
     */
    private var list: ArrayList<MsgBean>? = null
    private lateinit var allRead: ImageView
    private lateinit var baseRefresh: BaseRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var titleBar: TitleBar
    /**
     * A reply holding exactly this many items (20) is what keeps load-more enabled.
     */
    private val pageSize = 20
    /**
     * Holds the page number of the most recent request: 1 after a refresh, then 2, 3 and so on
     * with each load-more.
     */
    private var pageNum = 1
    override fun getLayoutId(): Int {
        return R.layout.fragment_home_msg
    }

    override fun initData(savedInstanceState: Bundle?) {}

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        parentView: View,
        savedInstanceState: Bundle?
    ) {
        // Created before the adapter so that the adapter and the callbacks share one list.
        list = java.util.ArrayList()
        allRead = parentView.findViewById(R.id.tv_all_read)
        allRead.setOnClickListener {
            allRead()
        }
        titleBar = parentView.findViewById(R.id.msg_titleBar)
        titleBar.setTitleContent("在线客服提醒")
        baseRefresh = parentView.findViewById(R.id.base_refresh)
        baseRefresh.setOnRefreshLoadMoreListener(this)
        recyclerView = parentView.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = MyLinearLayoutManager(activity!!)
        adapter = OnlineMessageAdapter(activity!!, list)
        adapter!!.setOnClickListen(this)
        recyclerView.adapter = adapter
        // The first page is loaded through this requested refresh rather than by a direct call. It
        // goes through the listener registered a few lines above.
        baseRefresh.autoRefresh(150)
        baseRefresh.setEnableScrollContentWhenLoaded(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Size the placeholder bar to the status bar height
        val tvBar = view!!.findViewById<TextView>(R.id.tv_bar)
        val layoutParams = tvBar.layoutParams
        layoutParams.height = DensityUtil.getStatusBarHeight()
        view!!.findViewById<TextView>(R.id.tv_bar).layoutParams = layoutParams
    }

    /**
     * Sends "5" as msgType with the stored company id. On success it reloads from page 1. The host
     * activity must be an AllMsgActivity, or the cast throws.
     */
    private fun allRead() {
        val body = JsonObject()
        body.addProperty("msgType", "5")
        NetHelper.startNet(
            ApiHelper.getApi(MsgApi::class.java)!!.allRead(SpUtil.getString(Constant.COMPANY_ID)!!, body),
            object : NetCallback<Objects?>() {
                override fun onSuccess(t: Objects?) {
                    baseRefresh.autoRefresh(150)
                    (activity as AllMsgActivity).allRead()
                }

                override fun onFailure(error: HttpError) {
                    error.message?.let { MyToast.showText(it) }
                }

            },
            TAG
        )
    }

    /**
     * The position is captured at click time. A refresh that lands before the reply can shrink the
     * list, so the bounds check skips stale indexes: for example, position 25 is ignored once the
     * list holds only 20 items.
     */
    private fun becomeRead(position: Int, bean: MsgBean) {
        val body = JsonObject()
        body.addProperty("messageId", bean.messageId.toString())
        NetHelper.startNet(
            ApiHelper.getApi(MsgApi::class.java)!!.oneRead(SpUtil.getString(Constant.COMPANY_ID)!!, body),
            object : NetCallback<Objects?>() {
                override fun onSuccess(t: Objects?) {
                    if (list != null && position < list!!.size) {
                        list!![position].status = "read"
                        adapter!!.notifyItemChanged(position, 0)
                    }
                }

                override fun onFailure(error: HttpError) {
                    error.message?.let { MyToast.showText(it) }
                }

            },
            TAG
        )
    }

    override fun getTAG() = TAG

    /**
     * Runs only when the fragment is being shown. It reloads the list and tells the host activity,
     * just as a successful mark-all-read does.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) return
        baseRefresh.autoRefresh(150)
        (activity as AllMsgActivity).allRead()
    }

    /**
     * The read request and the navigation run independently, so the page opens without waiting for
     * the read request to finish. The URL combines the base URL, the stored requester token and
     * the message's msgUrl.
     */
    override fun onClick(position: Int, bean: MsgBean) {
        becomeRead(position, bean)

        WebViewCommonActivity.skipTo(
            activity,
            ConfigUtil.baseUrl + "webcall-app/app/view/?token=" + SpUtil.getString(
                Constant.USER_REQUESTER_TOKEN
            ) + "#/online/customerDetail?msgUrl=" + bean.msgUrl + "&tag=app"
        )
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Page numbers start at 1, and this request asks for the next page; a failed request puts
        // it back, so the retry asks for the same page.
        pageNum++
        val page = pageNum
        NetHelper.startNet(
            ApiHelper.getApi(MsgApi::class.java)!!.getMessageList(
                SpUtil.getString(Constant.COMPANY_ID)!!,
                pageNum,
                pageSize,
                SpUtil.getString(Constant.USER_ID)!!,
                "5",
                "1"
            ),
            object : NetCallback<List<MsgBean>>() {
                // The old item count is read before addAll so the inserted range starts at the old
                // end. For example, with 20 items already shown and 20 arriving, positions 20 to
                // 39 are announced.
                override fun onSuccess(t: List<MsgBean>?) {
                    if (t != null && !t.isEmpty()) {
                        view!!.findViewById<TextView>(R.id.tv1).visibility = View.GONE
                        view!!.findViewById<ImageView>(R.id.img).visibility = View.GONE
                        val itemCount = adapter!!.itemCount
                        list!!.addAll(t)
                        adapter!!.notifyItemRangeInserted(itemCount, t.size)
                    } else {
                        // The empty placeholder is shown only when nothing has been loaded at all.
                        // An empty later page leaves the existing rows visible.
                        if (t.isNullOrEmpty() && list!!.isEmpty()) {
                            view!!.findViewById<TextView>(R.id.tv1).visibility = View.VISIBLE
                            view!!.findViewById<ImageView>(R.id.img).visibility = View.VISIBLE
                        }
                    }
                    baseRefresh.finishLoadMore()
                    // Full pages keep load-more on. A reply of 20 enables it, while a reply of 7
                    // or a null reply (null == 20 is false) disables it.
                    baseRefresh.setEnableLoadMore(t?.size == pageSize)
                }

                override fun onFailure(error: HttpError) {
                    pageNum = page - 1
                    error.message?.let { MyToast.showText(it) }
                    baseRefresh.finishLoadMore()
                }
            },
            TAG
        )
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        NetHelper.startNet(
            ApiHelper.getApi(MsgApi::class.java)!!.getMessageList(
                SpUtil.getString(Constant.COMPANY_ID)!!,
                pageNum,
                pageSize,
                SpUtil.getString(Constant.USER_ID)!!,
                "5",
                "1"
            ),
            object : NetCallback<List<MsgBean>>() {
                override fun onSuccess(t: List<MsgBean>?) {
                    // Clearing first makes a refresh replace the rows instead of adding to them.
                    // The notifyDataSetChanged below also covers rows that disappeared.
                    list!!.clear()
                    if (t != null && !t.isEmpty()) {
                        view!!.findViewById<TextView>(R.id.tv1).visibility = View.GONE
                        view!!.findViewById<ImageView>(R.id.img).visibility = View.GONE
                        val itemCount = adapter!!.itemCount
                        list!!.addAll(t)
                        adapter!!.notifyItemRangeInserted(itemCount, t.size)
                    } else {
                        if (t.isNullOrEmpty()) {
                            view!!.findViewById<TextView>(R.id.tv1).visibility = View.VISIBLE
                            view!!.findViewById<ImageView>(R.id.img).visibility = View.VISIBLE
                        }
                    }
                    adapter!!.notifyDataSetChanged()
                    baseRefresh.finishRefresh()
                    baseRefresh.setEnableLoadMore(t?.size == pageSize)
                }

                // Only stops the refresh indicator and shows no toast. When the stored TOKEN_401
                // value equals 401, it also removes the requester token and the chosen account,
                // then opens MainActivity from the application context.
                override fun onFailure(error: HttpError) {
                    baseRefresh.finishRefresh()
                    if (SpUtil.getInt(Constant.TOKEN_401) == 401) {
                        SpUtil.spEditor.remove(Constant.USER_REQUESTER_TOKEN)
                            .remove(Constant.USER_CHOOSE_ACCOUNT)
                            .apply()
                        MainActivity.skipTo(MyApplication.app)
                    }
                }
            },
            TAG
        )
    }

    /**
     * Returns a newly built fragment, not this one, so calling it requires an existing instance.
     */
    fun instance(): OnlineMsgFragment {
        return OnlineMsgFragment()
    }

    fun onTabReselected() {}

    companion object {
        /**
         * Passed with every NetHelper request and returned by getTAG, so this fragment's requests
         * share one tag.
         */
        private const val TAG = "OnlineMsgFragment"
    }
}
