/*
 * Shows a paged, pull-to-refresh list of messages of type "4" in a RecyclerView, with a text and
 * image shown as the empty state when nothing comes back. createView connects the refresh layout
 * and the adapter to one shared list and starts an automatic refresh. onRefresh replaces the list
 * with page 1 and onLoadMore appends the next page, each asking for pageSize items with the
 * company and user IDs read from SpUtil. Once the title bar has been processed, initData posts
 * msgType "4" to MsgApi.allRead; on success it refreshes and calls allRead on the hosting
 * AllMsgActivity, as onHiddenChanged also does whenever the fragment is shown again. Load-more
 * stays enabled only while the last response filled a whole page.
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
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.msg.activity.AllMsgActivity
import com.sellario.easyliao.msg.adapter.SystemMessageAdapter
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

import java.util.Objects

class SystemMsgFragment : BaseFragment(), OnRefreshLoadMoreListener, SystemMessageAdapter.OnclickListen {

    private var adapter: SystemMessageAdapter? = null
    /**
     * The adapter holds this same list instance, so the fragment changes it in place and then
     * sends notify calls. It is null until createView runs.
     */
    private var list: ArrayList<MsgBean>? = null
    private lateinit var baseRefresh: BaseRefreshLayout
    /**
     * Also decides whether load-more stays on: a page of exactly 20 items keeps it enabled, while
     * 19 items or a null body turn it off.
     */
    private val pageSize = 20
    private var pageNum = 1
    private lateinit var recyclerView: RecyclerView
    private lateinit var allRead: ImageView
    private lateinit var titleBar: TitleBar

    /**
     * Always builds a new, unconfigured fragment. Because it is a member rather than a companion
     * function, it can only be called on an existing instance.
     */
    fun instance(): SystemMsgFragment = SystemMsgFragment()


    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View,
                            savedInstanceState: Bundle?) {
        // Must be created before the adapter below, which keeps a reference to it.
        list = ArrayList()
        allRead = parentView.findViewById(R.id.tv_all_read)
        allRead.visibility = View.GONE
        titleBar = parentView.findViewById(R.id.msg_titleBar)
        titleBar.setTitleContent("系统消息")

        baseRefresh = parentView.findViewById(R.id.base_refresh)
        baseRefresh.setOnRefreshLoadMoreListener(this)

        recyclerView = parentView.findViewById(R.id.recyclerView)
        // activity!! throws if the fragment is not attached when its view is built.
        val linearLayoutManager = MyLinearLayoutManager(activity!!)
        recyclerView.layoutManager = linearLayoutManager

        adapter = SystemMessageAdapter(activity!!, list)
        adapter!!.setOnClickListen(this)

        recyclerView.adapter = adapter

        //进入自动刷新
        baseRefresh.autoRefresh(150)

        baseRefresh.setEnableScrollContentWhenLoaded(true)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val tvBar = requireView().findViewById<TextView>(R.id.tv_bar)
        val layoutParams = tvBar.layoutParams
        layoutParams.height = DensityUtil.getStatusBarHeight()
        // Assigning the params again, rather than only changing their height, makes the view lay
        // itself out with the status-bar height.
        requireView().findViewById<TextView>(R.id.tv_bar).layoutParams = layoutParams
    }

    override fun initData(savedInstanceState: Bundle?) {
        // post delays the request until the title bar's message queue runs, which is after
        // createView has set up baseRefresh.
        titleBar.post {
            allRead()
        }
    }

    private fun allRead() {
        val body = JsonObject()
        // Uses the same type "4" that the list requests pass to getMessageList.
        body.addProperty("msgType", "4")
        NetHelper.startNet(ApiHelper.getApi(MsgApi::class.java)!!
                .allRead(SpUtil.getString(Constant.COMPANY_ID)!!, body),

                object : NetCallback<Objects>() {
                    // The response body is not used. The cast throws if the fragment is hosted by
                    // any activity other than AllMsgActivity.
                    override fun onSuccess(t: Objects?) {
                        baseRefresh.autoRefresh(150)
                        (activity as AllMsgActivity).allRead()
                    }

                    override fun onFailure(error: HttpError) {
                        // A failure without a message is dropped silently.
                        val message = error.message ?: return
                        MyToast.showText(message)
                    }


                }, getTAG())


    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only reacts when the fragment becomes visible. Each reveal reloads page 1 and notifies
        // the activity.
        if (hidden) {
            return
        }
        baseRefresh.autoRefresh(150)
        (activity as AllMsgActivity).allRead()

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page number is advanced before the request, so the first load-more after a refresh
        // asks for page 2; a failed request puts it back, so the retry asks for the same page.
        pageNum++
        val page = pageNum
        NetHelper.startNet(ApiHelper.getApi(MsgApi::class.java)!!.getMessageList(
                SpUtil.getString(Constant.COMPANY_ID)!!, pageNum, pageSize,
                SpUtil.getString(Constant.USER_ID)!!, "4", "1"),
                object : NetCallback<List<MsgBean>>() {
                    override fun onSuccess(t: List<MsgBean>?) {
                        if (t != null && t.isNotEmpty()) {
                            requireView().findViewById<TextView>(R.id.tv1).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.img).visibility = View.GONE
                            // The count is taken before addAll, so the insert starts at the old
                            // end. For example, 20 existing items plus 20 new ones inserts 20 rows
                            // at position 20.
                            val count = adapter!!.itemCount
                            list!!.addAll(t)
                            adapter!!.notifyItemRangeInserted(count, t.size)
                        } else if (t.isNullOrEmpty() && list!!.isEmpty()) {
                            requireView().findViewById<TextView>(R.id.tv1).visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.img).visibility = View.VISIBLE
                        }
                        baseRefresh.finishLoadMore()
                        // t?.size is null for a null body, and null == 20 is false, so load-more
                        // is disabled.
                        baseRefresh.setEnableLoadMore(t?.size == pageSize)
                    }

                    override fun onFailure(error: HttpError) {
                        pageNum = page - 1
                        val message = error.message
                        if (message != null) {
                            MyToast.showText(message)
                        }
                        baseRefresh.finishLoadMore()
                    }


                }, getTAG())
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        NetHelper.startNet(ApiHelper.getApi(MsgApi::class.java)!!.getMessageList(
                SpUtil.getString(Constant.COMPANY_ID)!!, pageNum, pageSize,
                SpUtil.getString(Constant.USER_ID)!!, "4", "1"),
                object : NetCallback<List<MsgBean>>() {
                    override fun onSuccess(t: List<MsgBean>?) {
                        // clear() sends no notify of its own. The notifyDataSetChanged below
                        // redraws every row, including ones removed here.
                        list!!.clear()
                        if (t != null && t.isNotEmpty()) {
                            requireView().findViewById<TextView>(R.id.tv1).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.img).visibility = View.GONE
                            val count = adapter!!.itemCount
                            list!!.addAll(t)
                            adapter!!.notifyItemRangeInserted(count, t.size)
                        } else if (t.isNullOrEmpty()) {
                            requireView().findViewById<TextView>(R.id.tv1).visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.img).visibility = View.VISIBLE
                        }
                        adapter!!.notifyDataSetChanged()
                        baseRefresh.finishRefresh()
                        baseRefresh.setEnableLoadMore(t?.size == pageSize)
                    }

                    // The old items stay on screen and no toast is shown. The re-login decision
                    // reads a stored flag, not this error.
                    override fun onFailure(error: HttpError) {
                        baseRefresh.finishRefresh()
                        // 401时清除登录信息并重新登录
                        if (SpUtil.getInt(Constant.TOKEN_401) == 401) {
                            SpUtil.getSpEditor().remove(Constant.USER_REQUESTER_TOKEN).remove(Constant.USER_CHOOSE_ACCOUNT).apply()
                            MainActivity.skipTo(MyApplication.app)
                        }
                    }


                }, getTAG())

    }

    fun onTabReselected() {

    }

    override fun getLayoutId(): Int = R.layout.fragment_home_msg

    /**
     * Passed to NetHelper.startNet with every request this fragment makes.
     */
    override fun getTAG(): String = TAG

    companion object {
        private const val TAG = "SystemMsgFragment"
    }

    /**
     * Item clicks from the adapter arrive here but do nothing.
     */
    override fun onClick(positionInt: Int, bean: MsgBean) {


    }

}
