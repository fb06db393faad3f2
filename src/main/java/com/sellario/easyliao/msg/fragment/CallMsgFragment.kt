/*
 * Shows a paged, pull-to-refresh list of messages of type "2". Each message can be marked read on
 * its own or all at once, and tapping one opens a web page. createView builds the list, wires the
 * refresh layout and the adapter to this fragment, and starts an automatic refresh. onRefresh
 * loads page 1 into the shared list and onLoadMore appends later pages, both using pageSize. The
 * adapter holds that same list object, so each change to it is followed by a notify call. Showing
 * the fragment again, or a successful mark-all-read, triggers another refresh and calls the host
 * AllMsgActivity.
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
import com.sellario.easyliao.msg.adapter.CallMessageAdapter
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

import java.util.Objects

class CallMsgFragment : BaseFragment(), OnRefreshLoadMoreListener, CallMessageAdapter.OnclickListen {
    /**
     * Created in createView and handed to the adapter. The refresh and load-more callbacks change
     * this same instance instead of replacing it, so the adapter sees each change.
     */
    private var list: ArrayList<MsgBean>? = null
    private lateinit var recyclerView: RecyclerView
    private var adapter: CallMessageAdapter? = null
    private lateinit var baseRefresh: BaseRefreshLayout
    /**
     * Sent with each list request. A response of exactly this many items enables load-more and a
     * shorter one disables it: 20 items enables it, 7 disables it.
     */
    private val pageSize = 20
    /**
     * 1-based index of the page last requested.
     */
    private var pageNum = 1
    fun instance(): CallMsgFragment {
        return CallMsgFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_msg
    }

    override fun initData(savedInstanceState: Bundle?) {}
    private lateinit var allRead: ImageView
    private lateinit var titleBar: TitleBar
    /**
     * The list must exist before the adapter receives it, and the listener must be set before
     * autoRefresh, so that the automatic refresh reaches onRefresh.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        list = ArrayList()
        allRead = parentView.findViewById(R.id.tv_all_read)
        allRead.setOnClickListener {
            allRead()
        }
        titleBar = parentView.findViewById(R.id.msg_titleBar)
        titleBar.setTitleContent("外呼提醒")
        baseRefresh = parentView.findViewById(R.id.base_refresh)
        baseRefresh.setOnRefreshLoadMoreListener(this)
        recyclerView = parentView.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = MyLinearLayoutManager(activity!!)
        adapter = CallMessageAdapter(activity!!, list)
        adapter!!.setOnClickListen(this)
        recyclerView.adapter = adapter
        baseRefresh.autoRefresh(150)
        baseRefresh.setEnableScrollContentWhenLoaded(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Pad the fake status bar view to the real status bar height
        val view = requireView().findViewById<TextView>(R.id.tv_bar)
        val params = view.layoutParams
        params.height = DensityUtil.getStatusBarHeight()
        view.layoutParams = params
    }

    /**
     * Sends a mark-all request for message type "2" under the saved company id. On success it
     * reloads from page 1 and calls allRead on the host, and the cast assumes the host is
     * AllMsgActivity.
     */
    private fun allRead() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("msgType", "2")
        NetHelper.startNet(ApiHelper.getApi(MsgApi::class.java)!!.allRead(SpUtil.getString(Constant.COMPANY_ID)!!, jsonObject),
                object : NetCallback<Objects?>() {
                    override fun onFailure(error: HttpError) {
                        error.message?.let { MyToast.showText(it) }
                    }

                    override fun onSuccess(t: Objects?) {
                        baseRefresh.autoRefresh(150)
                        (activity as AllMsgActivity).allRead()
                    }
                }
        ,getTAG())
    }

    /**
     * Marks one message read on the server and then updates only the local row. The position is
     * checked against the current size because a refresh may have shrunk the list while the
     * request ran. For example, position 25 is skipped once a refresh leaves 20 items.
     */
    private fun becomeRead(position: Int, bean: MsgBean) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("messageId", bean.messageId.toString())
        NetHelper.startNet(ApiHelper.getApi(MsgApi::class.java)!!.oneRead(SpUtil.getString(Constant.COMPANY_ID)!!, jsonObject),
                object : NetCallback<Objects?>() {
                    override fun onFailure(error: HttpError) {
                        error.message?.let { MyToast.showText(it) }
                    }

                    override fun onSuccess(t: Objects?) {
                        if (list != null && position < list!!.size) {
                            list!![position].status = "read"
                            // The non-null payload asks the adapter for a partial bind of that
                            // row.
                            adapter!!.notifyItemChanged(position, 0)
                        }
                    }
                }
        ,getTAG())
    }

    /**
     * Refreshes each time the fragment is shown again. Hiding it does nothing.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) return
        baseRefresh.autoRefresh(150)
        (activity as AllMsgActivity).allRead()
    }

    fun onTabReselected() {
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page number is advanced before the request, so the request asks for the next page. A
        // refresh later resets it to 1; a failed request puts it back, so the retry asks again.
        pageNum++
        val page = pageNum
        NetHelper.startNet(ApiHelper.getApi(MsgApi::class.java)!!.getMessageList(
                SpUtil.getString(Constant.COMPANY_ID)!!, pageNum, pageSize, SpUtil.getString(Constant.USER_ID)!!, "2", "1"),
                object : NetCallback<List<MsgBean>?>() {
                    override fun onSuccess(t: List<MsgBean>?) {
                        if (t == null || t.isEmpty()) {
                            // An empty page shows the empty-state views only when nothing is
                            // loaded yet. If earlier pages are present, they stay hidden.
                            if (t.isNullOrEmpty() && list!!.isEmpty()) {
                                requireView().findViewById<TextView>(R.id.tv1).visibility = View.VISIBLE
                                requireView().findViewById<ImageView>(R.id.img).visibility = View.VISIBLE
                            }
                        } else {
                            requireView().findViewById<TextView>(R.id.tv1).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.img).visibility = View.GONE
                            // Rows are inserted at the count taken before addAll. With 20 rows
                            // loaded and 20 new ones, 20 rows are inserted starting at index 20.
                            val itemCount = adapter!!.itemCount
                            list!!.addAll(t)
                            adapter!!.notifyItemRangeInserted(itemCount, t.size)
                        }
                        baseRefresh.finishLoadMore()
                        // t?.size is null when t is null, so a null response also disables
                        // load-more.
                        baseRefresh.setEnableLoadMore(t?.size == pageSize)
                    }

                    override fun onFailure(error: HttpError) {
                        // Computed from the captured page, so the rollback depends on the page
                        // this request asked for and not on pageNum when the callback runs.
                        pageNum = page - 1
                        error.message?.let { MyToast.showText(it) }
                        baseRefresh.finishLoadMore()
                    }
                }
        ,getTAG())
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resets paging, so the next load-more asks for page 2.
        pageNum = 1
        NetHelper.startNet(ApiHelper.getApi(MsgApi::class.java)!!.getMessageList(
                SpUtil.getString(Constant.COMPANY_ID)!!, pageNum, pageSize, SpUtil.getString(Constant.USER_ID)!!, "2", "1"),
                object : NetCallback<List<MsgBean>?>() {
                    override fun onSuccess(t: List<MsgBean>?) {
                        // The list is cleared before the response is checked, so an empty result
                        // leaves no rows and shows the empty-state views.
                        list!!.clear()
                        if (t == null || t.isEmpty()) {
                            if (t.isNullOrEmpty()) {
                                requireView().findViewById<TextView>(R.id.tv1).visibility = View.VISIBLE
                                requireView().findViewById<ImageView>(R.id.img).visibility = View.VISIBLE
                            }
                        } else {
                            requireView().findViewById<TextView>(R.id.tv1).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.img).visibility = View.GONE
                            val itemCount = adapter!!.itemCount
                            list!!.addAll(t)
                            adapter!!.notifyItemRangeInserted(itemCount, t.size)
                        }
                        // A full rebind after the clear, so rows that were removed disappear from
                        // the view.
                        adapter!!.notifyDataSetChanged()
                        baseRefresh.finishRefresh()
                        baseRefresh.setEnableLoadMore(t?.size == pageSize)
                    }

                    // A failed refresh keeps the old rows. When the saved TOKEN_401 value is 401,
                    // the saved requester token and that flag are removed and MainActivity is
                    // started with the application context.
                    override fun onFailure(error: HttpError) {
                        baseRefresh.finishRefresh()
                        if (SpUtil.getInt(Constant.TOKEN_401) == 401) {
                            SpUtil.spEditor.remove(Constant.USER_REQUESTER_TOKEN).remove(Constant.TOKEN_401).apply()
                            MainActivity.skipTo(MyApplication.app)

                            //退出
                        }
                    }
                }, getTAG()
        )
    }
    /**
     * Returned as the tag that each NetHelper.startNet call in this fragment receives.
     */
    override fun getTAG(): String {
        return TAG
    }

    companion object {
        private const val TAG = "CallMsgFragment"
    }

    /**
     * Starts the mark-read request and opens the web page at once, without waiting for the result.
     * The URL carries the saved requester token as a query parameter, and the customer phone and
     * dataId go in the part after '#'.
     */
    override fun onClick(position: Int, bean: MsgBean) {
        becomeRead(position, bean)
        WebViewCommonActivity.skipTo(activity,
                ConfigUtil.baseUrl + "webcall-app/app/view/" + "?token=" + SpUtil.getString(Constant.USER_REQUESTER_TOKEN) + "#/customerDetail?phone="
                        + bean.customerPhone + "&historyId=" + bean.dataId + "&tag=app")
    }
}
