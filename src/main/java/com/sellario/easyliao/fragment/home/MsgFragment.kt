/*
 * Shows a paged list of messages fetched through MsgApi in a pull-to-refresh RecyclerView, marks
 * messages as read, and opens a web detail page when a message is tapped. createView registers
 * this fragment as the refresh and load-more listener and starts an automatic refresh. onRefresh
 * then loads page 1 into the shared list that MessageAdapter displays, and onLoadMore appends
 * later pages to it. pageNum links the two loads: refresh resets it to 1, and load-more advances
 * it before each request and rolls it back on failure. Marking all messages read, or showing the
 * fragment again, refreshes the list and calls MainActivity.allRead().
 */
package com.sellario.easyliao.fragment.home

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.activity.LoginActivity
import com.sellario.easyliao.adapter.MessageAdapter
import com.sellario.easyliao.apis.MsgApi
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.base.MainActivity
import com.sellario.easyliao.model.MsgBean
import com.sellario.easyliao.net.ApiHelper
import com.sellario.easyliao.net.HttpError
import com.sellario.easyliao.net.NetCallback
import com.sellario.easyliao.net.NetHelper
import com.sellario.easyliao.utils.ActivityManageUtil
import com.sellario.easyliao.utils.ConfigUtil
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DensityUtil
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.recycle.BaseRefreshLayout
import com.sellario.easyliao.view.recycle.MyLinearLayoutManager
import com.sellario.easyliao.view.recycle.apis.OnRefreshLoadMoreListener
import com.sellario.easyliao.view.recycle.apis.RefreshLayout
import com.sellario.easyliao.view.webview.WebViewCommonActivity
import java.util.ArrayList
import java.util.Objects

class MsgFragment : BaseFragment(), OnRefreshLoadMoreListener, MessageAdapter.OnclickListen {
    companion object {
        private const val TAG: String = "MsgFragment"
    }

    /**
     * Number of the last page requested from the server.
     */
    private var pageNum = 1;
    /**
     * Sent with every list request; load-more stays enabled only when a page returns exactly this
     * many items.
     */
    private val pageSize = 20
    /**
     * MessageAdapter receives this same instance, and refresh and load-more change it in place
     * before notifying the adapter, so it must not be replaced with a new list.
     */
    private var list: ArrayList<MsgBean>? = null
    private var adapter: MessageAdapter? = null

    private lateinit var allRead: TextView

    private lateinit var baseRefresh: BaseRefreshLayout
    private lateinit var recyclerView: RecyclerView

    fun instance(): MsgFragment {
        return MsgFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_home_msg

    override fun getTAG(): String = TAG

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        parentView.findViewById<TextView>(R.id.tv_all_read).setOnClickListener {

        }

        // The list must exist before the adapter is built below, because the adapter keeps this
        // reference.
        list = arrayListOf()

        allRead = parentView.findViewById(R.id.tv_all_read)
        allRead.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                allRead()
            }
        })
        baseRefresh = parentView.findViewById(R.id.base_refresh)
        baseRefresh.setOnRefreshLoadMoreListener(this)
        recyclerView = parentView.findViewById(R.id.recyclerView)
        // activity!! requires the fragment to be attached when its view is created.
        recyclerView.layoutManager = MyLinearLayoutManager(activity!!)

        adapter = MessageAdapter(activity!!, list)
        adapter!!.setOnClickListen(this)
        recyclerView.adapter = adapter

        // Starts the first load; the refresh layout reports refreshes to onRefresh through the
        // listener registered above.
        baseRefresh.autoRefresh(150)
        baseRefresh.setEnableScrollContentWhenLoaded(true)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets the tv_bar spacer to the status bar height; view is non-null here because
        // onCreateView has already returned.
        var layoutParams = view!!.findViewById<TextView>(R.id.tv_bar).layoutParams
        layoutParams.height = DensityUtil.getStatusBarHeight()
        view!!.findViewById<TextView>(R.id.tv_bar).layoutParams = layoutParams
    }

    /**
     * Asks the server to mark every message read; on success it reloads from page 1 and calls
     * MainActivity.allRead(). On failure it shows a toast only when the error carries a message.
     */
    private fun allRead() {
        var msgApi = ApiHelper.getApi(MsgApi::class.java)
        NetHelper.startNet(msgApi!!.allRead(), object : NetCallback<Objects>{
            override fun onFailure(error: HttpError) {
                var message = error.message
                if (null != message) MyToast.showText(message)
            }

            override fun onSuccess(t: Objects?) {
                baseRefresh.autoRefresh(150)
                (activity as MainActivity).allRead()
            }

        }, getTAG())

    }

    /**
     * Marks one message read by its messageId. On success it sets that row's status to "read" and
     * notifies only that row; the size check skips the update if the list has shrunk below
     * position since the tap.
     */
    private fun becomeRead(position: Int, bean: MsgBean) {
        var msgApi = ApiHelper.getApi(MsgApi::class.java)
        NetHelper.startNet(msgApi!!.becomeRead(bean.messageId.toString()), object : NetCallback<Objects> {
            override fun onFailure(error: HttpError) {
                var message = error.message
                if (null != message) MyToast.showText(message)
            }

            override fun onSuccess(t: Objects?) {
                if (null != list && position < list!!.size) {
                    list!![position].status = "read"
                    adapter!!.notifyItemChanged(position, 0)
                }
            }

        }, getTAG())
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    /**
     * Reloads page 1 and calls MainActivity.allRead() each time the fragment becomes visible
     * again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            baseRefresh.autoRefresh(150)
            (activity as MainActivity).allRead()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Advanced before the request so that it fetches the next page; after page 1, it asks for
        // page 2, and a failure rolls pageNum back to 1 so a retry asks for page 2 again.
        pageNum += 1
        var jsonObject = JsonObject()
        jsonObject.addProperty("pageNum", pageNum)
        jsonObject.addProperty("pageSize", pageSize)

        var msgApi = ApiHelper.getApi(MsgApi::class.java)

        NetHelper.startNet(msgApi!!.getMsgList(jsonObject), object : NetCallback<List<MsgBean>>{
            override fun onFailure(error: HttpError) {
                var message = error.message
                if (null != message) {
                    MyToast.showText(message)
                }
                pageNum -= 1
                baseRefresh.finishLoadMore()
            }

            override fun onSuccess(t: List<MsgBean>?) {
                // A non-empty page is appended after the current rows: with 20 rows shown and 20
                // received, rows 20 to 39 are inserted.
                if (t != null && t.isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.tv1).visibility = View.GONE
                    view!!.findViewById<ImageView>(R.id.img).visibility = View.GONE

                    val start = adapter!!.itemCount
                    list!!.addAll(t)
                    adapter!!.notifyItemRangeInserted(start, t.size)
                } else if (t == null) {
                    throw NullPointerException()
                } else if (t.isEmpty()) {
                    // An empty page shows the tv1 and img empty-state views.
                    view!!.findViewById<TextView>(R.id.tv1).visibility = View.VISIBLE
                    view!!.findViewById<ImageView>(R.id.img).visibility = View.VISIBLE
                }
                baseRefresh.finishLoadMore()
                // A full page of 20 keeps load-more enabled; a short page, such as 7 items,
                // disables it because no further page is expected.
                baseRefresh.setEnableLoadMore(t!!.size == pageSize)
            }

        }, getTAG())
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Starting again from page 1 means the next load-more asks for page 2.
        pageNum = 1

        var jsonObject = JsonObject()
        jsonObject.addProperty("pageNum", pageNum)
        jsonObject.addProperty("pageSize", pageSize)

        var msgApi = ApiHelper.getApi(MsgApi::class.java)

        NetHelper.startNet(msgApi!!.getMsgList(jsonObject), object : NetCallback<List<MsgBean>>{
            override fun onFailure(error: HttpError) {
                // Stops the refresh indicator before the stored 401 flag is checked, so the
                // indicator does not keep spinning after a failure.
                baseRefresh.finishRefresh()

                // When the stored TOKEN401 value is 401, the saved token and chosen account are
                // removed, the login screen opens and every activity is finished.
                var int = SpUtil.getInt("TOKEN401")
                if (int == 401) {
                    //登录失效
                    SpUtil.getSpEditor().remove(Constant.USER_REQUESTER_TOKEN)
                            .remove(Constant.USER_CHOOSE_ACCOUNT).apply()
                    LoginActivity.skipTo(activity as MainActivity)
                    ActivityManageUtil.finishAllActivity()
                }
            }

            override fun onSuccess(t: List<MsgBean>?) {
                // Clearing first makes a refresh replace the old rows instead of appending to
                // them; notifyDataSetChanged then redraws the whole list.
                list!!.clear()

                if (t != null && t.isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.tv1).visibility = View.GONE
                    view!!.findViewById<ImageView>(R.id.img).visibility = View.GONE

                    val start = adapter!!.itemCount
                    list!!.addAll(t)
                    adapter!!.notifyItemRangeInserted(start, t.size)
                } else if (t == null) {
                    throw NullPointerException()
                } else if (t.isEmpty()) {
                    view!!.findViewById<TextView>(R.id.tv1).visibility = View.VISIBLE
                    view!!.findViewById<ImageView>(R.id.img).visibility = View.VISIBLE
                }
                adapter!!.notifyDataSetChanged()
                baseRefresh.finishRefresh()
                baseRefresh.setEnableLoadMore(t!!.size == pageSize)
            }

        }, getTAG())
    }

    /**
     * Starts the mark-read request and then opens the detail page without waiting for the result.
     * The URL is built from the base URL, the stored token, a type and the message's dataId.
     */
    override fun onClick(position: Int, bean: MsgBean) {
        becomeRead(position, bean)

        // Only a messageType of "customer" opens the customer page; any other value opens the clue
        // page.
        if (bean.messageType.equals("customer")) {
            WebViewCommonActivity.skipTo(activity, ConfigUtil.getBaseUrl() + "app/view/?token=" +
                    SpUtil.getString(Constant.USER_REQUESTER_TOKEN) + "#/detail?type=customer&id=" + bean.dataId + "&tag=APP")
        } else {
            WebViewCommonActivity.skipTo(activity, ConfigUtil.getBaseUrl() + "app/view/?token=" +
                    SpUtil.getString(Constant.USER_REQUESTER_TOKEN) + "#/detail?type=clue&id=" + bean.dataId + "&tag=APP")
        }
    }

    fun onTabReselected() {

    }
}
