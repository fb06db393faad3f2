/*
 * Shows a paged list of messages for the saved company and user in a pull-to-refresh list, with an
 * empty-state text and image when there is nothing to show. The refresh layout calls onRefresh for
 * page 1 and onLoadMore for the pages after it. Both send the same message-list request with a
 * page size of 20 and fill the one list the adapter was built with. createView must run first,
 * because it creates that list and the adapter and starts the first refresh. A failed refresh with
 * a saved 401 flag clears the stored token and account.
 */
package com.sellario.easyliao.msg.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.msg.adapter.SafeMessageAdapter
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

class SafeMsgFragment : BaseFragment(), OnRefreshLoadMoreListener,
    SafeMessageAdapter.OnclickListen {
    companion object {
        private const val TAG = "SafeMsgFragment"
    }

    private lateinit var titleBar: TitleBar
    private val pageSize: Int = 20
    /**
     * One-based page counter shared by both loaders: refresh sets it back to 1, and load more
     * raises it.
     */
    private var pageNum: Int = 1
    /**
     * This is the same list object handed to the adapter in createView, so adding to or clearing
     * it, then calling notify, keeps the rows in step.
     */
    private var list: ArrayList<MsgBean>? = null
    private lateinit var baseRefresh: BaseRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private var adapter: SafeMessageAdapter? = null
    private lateinit var allRead: ImageView

    /**
     * Returns a new fragment on each call; it is a member rather than a companion function, so
     * calling it needs an existing instance.
     */
    fun instance(): SafeMsgFragment {
        return SafeMsgFragment()
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        parentView: View,
        savedInstanceState: Bundle?
    ) {
        list = arrayListOf()
        allRead = parentView.findViewById(R.id.tv_all_read)
        // Hidden here, and no other code in this class shows it again.
        allRead.visibility=View.GONE
        titleBar = parentView.findViewById(R.id.msg_titleBar)
        titleBar.setTitleContent("安全助手")
        baseRefresh = parentView.findViewById(R.id.base_refresh)
        baseRefresh.setOnRefreshLoadMoreListener(this)
        recyclerView = parentView.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = MyLinearLayoutManager(activity!!)
        adapter = SafeMessageAdapter(activity!!, list)
        adapter!!.setOnClickListen(this)
        recyclerView.adapter = adapter
        // Starts the first refresh without a pull; it reaches onRefresh through the listener set
        // above, so page 1 loads when the view is created.
        baseRefresh.autoRefresh(150)
        baseRefresh.setEnableScrollContentWhenLoaded(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sizes the tv_bar placeholder to the status bar height so the content below it starts
        // under the status bar; this runs once the fragment's view exists.
        val tvBar = view!!.findViewById<TextView>(R.id.tv_bar)
        val layoutParams = tvBar.layoutParams
        layoutParams.height = DensityUtil.statusBarHeight
        view!!.findViewById<TextView>(R.id.tv_bar).layoutParams = layoutParams
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Raised before the request is built, so the first load more after a refresh asks for page
        // 2; a failed request puts it back, so the retry asks for the same page.
        pageNum++
        val page = pageNum
        try {
            val api = ApiHelper.getApi(MsgApi::class.java)!!
            NetHelper.startNet(api.getMessageList(SpUtil.getString(Constant.COMPANY_ID)!!,
                pageNum, pageSize, SpUtil.getString(Constant.USER_ID)!!, "3", "1")
                , object : NetCallback<List<MsgBean>>() {
                    override fun onSuccess(data: List<MsgBean>?) {
                        if (!data.isNullOrEmpty()) {
                            view!!.findViewById<TextView>(R.id.tv1).visibility=View.GONE
                            view!!.findViewById<ImageView>(R.id.img).visibility=View.GONE
                            // The new rows go after the existing ones: with 20 rows shown and 20
                            // arriving, positions 20 to 39 are inserted; this relies on itemCount
                            // equalling the list size.
                            val oldLen = adapter!!.itemCount
                            list!!.addAll(data)
                            adapter!!.notifyItemRangeInserted(oldLen, data.size)
                        } else {
                            // An empty page after earlier pages keeps those rows; the empty state
                            // appears only if nothing has loaded at all.
                            if (list!!.isEmpty()){
                                view!!.findViewById<TextView>(R.id.tv1).visibility=View.VISIBLE
                                view!!.findViewById<ImageView>(R.id.img).visibility=View.VISIBLE
                            }
                        }
                        baseRefresh.finishLoadMore()
                        // Load more stays enabled only after a full page: 20 items keeps it on,
                        // while 7 items, an empty list or null (null == 20 is false) turns it off.
                        baseRefresh.setEnableLoadMore(data?.size == pageSize)
                    }

                    override fun onFailure(error: HttpError) {
                        pageNum = page - 1
                        error.message?.let { MyToast.showText(it) }
                        baseRefresh.finishLoadMore()
                    }
                }, getTAG())
        } catch (e: Exception) {
            // Exceptions thrown while building or starting the request, including the !! checks on
            // the api and the saved ids, are only logged here.
            Log.e("getMessageList", e.toString())
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        try {
            val api = ApiHelper.getApi(MsgApi::class.java)!!
            NetHelper.startNet(api.getMessageList(SpUtil.getString(Constant.COMPANY_ID)!!, pageNum,
                pageSize, SpUtil.getString(Constant.USER_ID)!!, "3", "1"), object : NetCallback<List<MsgBean>>() {
                override fun onSuccess(data: List<MsgBean>?) {
                    // The old rows are cleared before adding, so oldLen below is 0 and the insert
                    // starts at position 0.
                    list!!.clear()
                    if (!data.isNullOrEmpty()) {
                        view!!.findViewById<TextView>(R.id.tv1).visibility=View.GONE
                        view!!.findViewById<ImageView>(R.id.img).visibility=View.GONE
                        val oldLen = adapter!!.itemCount
                        list!!.addAll(data)
                        adapter!!.notifyItemRangeInserted(oldLen, data.size)
                    } else {
                        if (data.isNullOrEmpty()){
                            view!!.findViewById<TextView>(R.id.tv1).visibility=View.VISIBLE
                            view!!.findViewById<ImageView>(R.id.img).visibility=View.VISIBLE
                        }
                    }
                    // Redraws every row, which also covers the rows removed by clear(), since the
                    // range insert above reports only additions.
                    adapter!!.notifyDataSetChanged()
                    baseRefresh.finishRefresh()
                    baseRefresh.setEnableLoadMore(data?.size == pageSize)
                }

                override fun onFailure(error: HttpError) {
                    // pageNum stays at 1 on failure, and the 401 check below reads a saved flag
                    // rather than this HttpError.
                    baseRefresh.finishRefresh()
                    // Token rejected: drop the saved token and account, then go back to the main screen
                    if (SpUtil.getInt(Constant.TOKEN_401) == 401) {
                        SpUtil.spEditor.remove(Constant.USER_REQUESTER_TOKEN)
                            .remove(Constant.USER_CHOOSE_ACCOUNT).apply()
                        MainActivity.skipTo(MyApplication.app)
                    }
                }

            }, getTAG())
        } catch (e: Exception) {
            Log.e("getMessageList", e.toString())
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_msg
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    fun onTabReselected() {
    }

    override fun onClick(position: Int, bean: MsgBean) {
    }
}
