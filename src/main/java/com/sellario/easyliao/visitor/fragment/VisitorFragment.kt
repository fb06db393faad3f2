/*
 * Shows the visitor chats for the current account, or for a chosen seat, and keeps the list
 * current by polling. Polling starts in onResume, where a Timer posts message 1 every 5 seconds to
 * a Handler. The Handler, pull-to-refresh, load-more and tab selection all use the same rule to
 * pick getMonitorData or getFriendlyData. Each fetcher clears the shared list, refills it from the
 * response, toggles the empty placeholder and notifies the adapter. The timer is cancelled when
 * the fragment is hidden, paused or its view is destroyed. Tapping a row opens AllMsgActivity.
 */
package com.sellario.easyliao.visitor.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.msg.activity.AllMsgActivity
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.JudgeUtil
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.recycle.BaseRefreshLayout
import com.sellario.easyliao.view.recycle.apis.OnRefreshLoadMoreListener
import com.sellario.easyliao.view.recycle.apis.RefreshLayout
import com.sellario.easyliao.visitor.activity.IMVisitorDeptActivity
import com.sellario.easyliao.visitor.adapter.AllVisitorAdapter
import com.sellario.easyliao.visitor.model.VisitorBean

import io.reactivex.Observable

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * 访客界面
 */
class VisitorFragment : BaseFragment(), OnRefreshLoadMoreListener, AllVisitorAdapter.OnclickListen, AllVisitorAdapter.OnLongClickListen {
    companion object {
        private const val TAG = "VisitorFragment"
    }

    /**
     * This is a member function, so it can only be called on an existing instance; it returns a
     * new, separate fragment.
     */
    fun instance() = VisitorFragment()

    private lateinit var recyclerView: RecyclerView
    private lateinit var baseRefresh: BaseRefreshLayout
    private var adapter: AllVisitorAdapter? = null
    /**
     * Created in createView and passed to the adapter there. Both fetchers clear and refill this
     * same list object in place, then call notifyDataSetChanged.
     */
    private var list: ArrayList<VisitorBean.ChatsBean>? = null
    private lateinit var defaultName: TextView
    private lateinit var visitorNum: TextView
    private lateinit var linerWeb: LinearLayout
    private lateinit var img_default: ImageView
    private lateinit var tv_default: TextView
    private lateinit var visitorTab: TabLayout
    /**
     * Replaced by a new daemon Timer on every startTimer call and cancelled on hide, pause and
     * onDestroyView.
     */
    private var timer: Timer? = null
    private lateinit var task: TimerTask
    /**
     * Handler() with no arguments binds to the looper of the thread that constructs the fragment.
     * Network calls are therefore started from that thread, not from the timer's background
     * thread.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // Message 1 is the only case handled; both the timer task and the tab listener send
            // it.
            when (msg.what) {
                1 -> {
                    // An empty friendlyUserId means the account's own visitors are monitored;
                    // otherwise that seat's chats are fetched. For example, if the second tab
                    // stored "0" under VISITOR_GRAY, this calls getFriendlyData("0"). Any value
                    // JudgeUtil rejects falls back to "2".
                    if (SpUtil.getString("friendlyUserId") == "") {
                        if (JudgeUtil.valid(SpUtil.getString(Constant.VISITOR_GRAY))) {
                            getMonitorData("${SpUtil.getString(Constant.VISITOR_GRAY)}")
                        } else {
                            getMonitorData("2")
                        }
                    } else {
                        if (JudgeUtil.valid(SpUtil.getString(Constant.VISITOR_GRAY))) {
                            getFriendlyData("${SpUtil.getString(Constant.VISITOR_GRAY)}")
                        } else {
                            getFriendlyData("2")
                        }
                    }

                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        when (hidden) {
            // Hiding stops polling. Showing again (false) does nothing, so polling only resumes at
            // the next onResume.
            true -> timer?.cancel()
            false -> {
            }
        }
    }

    /**
     * A new Timer is built on each call because a cancelled java.util.Timer throws
     * IllegalStateException when schedule is called again.
     */
    fun startTimer() {
        timer = Timer(true)
        task = object : TimerTask() {
            override fun run() {
                // 需要做的事:发送消息
                val message = Message()
                message.what = 1
                handler.sendMessage(message)
            }
        }
        // The first tick comes after 1000 ms, then at a fixed delay of 5000 ms, so roughly at 1 s,
        // 6 s, 11 s and so on.
        timer!!.schedule(task, 1000, 5000)
    }

    /**
     * onResume pairs with onPause: each resume starts exactly one new timer after the previous one
     * was cancelled.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(getTAG())
        baseRefresh.autoRefresh(150)
        startTimer()
        // Re-read on every resume so the header follows whatever nickname is currently stored. An
        // empty value shows the default label.
        val nickName = SpUtil.getString("nickName")
        if (nickName == "") {
            defaultName.text = "查看坐席访客"
        } else {
            defaultName.text = nickName
        }

    }

    override fun onPause() {
        super.onPause()
        timer?.cancel()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_visitor
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    /**
     * The list must exist before the adapter is built from it. The views must be found before the
     * fetchers, which may run soon after, touch them.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        list = ArrayList()
        val nickName = SpUtil.getString("nickName")
        defaultName = parentView.findViewById(R.id.default_name)
        if (nickName == "") {
            defaultName.text = "查看坐席访客"
        } else {
            defaultName.text = nickName
        }
        visitorNum = parentView.findViewById(R.id.visitor_num)
        linerWeb = parentView.findViewById(R.id.liner_web_eyes)
        img_default = parentView.findViewById(R.id.img_default)
        tv_default = parentView.findViewById(R.id.tv_default)
        visitorTab = parentView.findViewById(R.id.visitor_tab)
        linerWeb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                activity?.let {
                    IMVisitorDeptActivity.skipTo(it)
                }
            }
        })

        baseRefresh = parentView.findViewById(R.id.base_refresh_all)
        baseRefresh.setOnRefreshLoadMoreListener(this)
        baseRefresh.setEnableClipHeaderWhenFixedBehind(false)

        recyclerView = parentView.findViewById(R.id.recyclerView_visitor)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Requires an attached activity. With no activity, adapter stays null and the !! on the
        // next line throws.
        adapter = activity?.let {
            AllVisitorAdapter(it, list)
        }
        adapter!!.setOnClickListen(this)
        recyclerView.adapter = adapter
        baseRefresh.autoRefresh(150)

        baseRefresh.setEnableClipFooterWhenFixedBehind(false)
        baseRefresh.setEnableScrollContentWhenLoaded(false)
        visitorTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // Tab positions map to gray values 0→"2", 1→"0" and 2→"1". Each value is
                    // saved, then message 1 fetches at once instead of waiting for the next tick.
                    // "2" is also the fallback when the stored value is invalid, so the first tab
                    // matches the default.
                    when (tab.position) {
                        0 -> {
                            SpUtil.putString(Constant.VISITOR_GRAY, "2")
                            handler.sendEmptyMessage(1)
                        }
                        1 -> {
                            SpUtil.putString(Constant.VISITOR_GRAY, "0")
                            handler.sendEmptyMessage(1)
                        }
                        2 -> {
                            SpUtil.putString(Constant.VISITOR_GRAY, "1")
                            handler.sendEmptyMessage(1)
                        }

                    }
                }

            }


            override fun onTabReselected(tab: TabLayout.Tab?) {


            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }


        })

    }

    /**
     * 刷新
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Uses the same seat and gray selection as the Handler.
        if (SpUtil.getString("friendlyUserId") == "") {
            if (JudgeUtil.valid(SpUtil.getString(Constant.VISITOR_GRAY))) {
                getMonitorData("${SpUtil.getString(Constant.VISITOR_GRAY)}")
            } else {
                getMonitorData("2")
            }
        } else {
            if (JudgeUtil.valid(SpUtil.getString(Constant.VISITOR_GRAY))) {
                getFriendlyData("${SpUtil.getString(Constant.VISITOR_GRAY)}")
            } else {
                getFriendlyData("2")
            }
        }
        // Called right after the request starts, so the refresh indicator closes without waiting
        // for the response.
        baseRefresh.finishRefresh()
    }

    /**
     * 加载数据
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // There is no paging. Load-more repeats the full fetch, and the response replaces the
        // whole list.
        if (SpUtil.getString("friendlyUserId") == "") {
            if (JudgeUtil.valid(SpUtil.getString(Constant.VISITOR_GRAY))) {
                getMonitorData("${SpUtil.getString(Constant.VISITOR_GRAY)}")
            } else {
                getMonitorData("2")
            }
        } else {
            if (JudgeUtil.valid(SpUtil.getString(Constant.VISITOR_GRAY))) {
                getFriendlyData("${SpUtil.getString(Constant.VISITOR_GRAY)}")
            } else {
                getFriendlyData("2")
            }
        }
        baseRefresh.finishLoadMore()
    }

    /**
     * 获取监控数据
     */
    private fun getMonitorData(gray: String) {
        try {
            // The let yields null when no company id is stored, and that null observable is still
            // passed to NetHelper.startNet.
            val observable: Observable<BaseEntity<VisitorBean>>? = SpUtil.getString(Constant.COMPANY_ID)?.let {
                ApiHelper.getApi(MsgApi::class.java)!!.getMonitor(it, gray)
            }
            NetHelper.startNet(observable, object : NetCallback<VisitorBean>() {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: VisitorBean?) {
                    // The list is cleared before data is checked, so a null response leaves the
                    // list empty.
                    list!!.clear()
                    if (data != null) {
                        try {
                            // The total is shown in brackets; for example, a count of 3 displays
                            // "(3)".
                            visitorNum.text = "(${data.count})"
                            // With chats present, the placeholder is hidden and the web entry is
                            // shown. With no chats, the placeholder is shown, but the web entry's
                            // visibility is left as it was.
                            if (!data.chats.isEmpty()) {
                                tv_default.visibility = View.GONE
                                img_default.visibility = View.GONE
                                linerWeb.visibility = View.VISIBLE
                                list!!.addAll(data.chats)
                            } else {
                                tv_default.visibility = View.VISIBLE
                                img_default.visibility = View.VISIBLE
                            }

                        } catch (e: NullPointerException) {
                        }

                    }
                    // Runs even when data was null or an exception was swallowed above, so the
                    // adapter always reflects the cleared or refilled list.
                    adapter!!.notifyDataSetChanged()
                }

                override fun onFailure(error: HttpError) {
                    // On failure the list is left unchanged, so the placeholder depends only on
                    // whether older rows remain.
                    if (!list!!.isEmpty()) {
                        tv_default.visibility = View.GONE
                        img_default.visibility = View.GONE
                    } else {
                        tv_default.visibility = View.VISIBLE
                        img_default.visibility = View.VISIBLE
                    }
                    baseRefresh.finishRefresh()
                    // When TOKEN_401 holds 401, the token and the flag are both removed before
                    // MainActivity opens. Removing the flag stops the next failure from
                    // relaunching MainActivity again.
                    if (SpUtil.getInt(Constant.TOKEN_401) == 401) {
                        SpUtil.getSpEditor().remove(Constant.USER_REQUESTER_TOKEN).remove(Constant.TOKEN_401).apply()
                        MainActivity.skipTo(MyApplication.app)
                    }
                }
            }, getTAG())
        } catch (e: Exception) {
        }

    }

    /**
     * 获取指定坐席的访客数据
     */
    private fun getFriendlyData(gray: String) {
        try {
            // Both ids must be stored. If either is null, the observable passed to startNet is
            // null.
            val observable: Observable<BaseEntity<VisitorBean>>? = SpUtil.getString("friendlyUserId")?.let { friendlyUserId ->
                SpUtil.getString(Constant.COMPANY_ID)?.let { companyId ->
                    ApiHelper.getApi(MsgApi::class.java)!!.getFriendlyChat(companyId, friendlyUserId, gray)
                }
            }
            NetHelper.startNet(observable, object : NetCallback<VisitorBean>() {
                override fun onSuccess(data: VisitorBean?) {
                    list!!.clear()
                    if (data != null) {
                        try {
                            visitorNum.text = "(${data.count})"
                            if (!data.chats.isEmpty()) {
                                tv_default.visibility = View.GONE
                                img_default.visibility = View.GONE
                                linerWeb.visibility = View.VISIBLE
                                list!!.addAll(data.chats)
                            } else {
                                tv_default.visibility = View.VISIBLE
                                img_default.visibility = View.VISIBLE
                            }

                        } catch (e: NullPointerException) {
                        }

                    }
                    adapter!!.notifyDataSetChanged()
                }

                // This fetcher follows the same success and failure path as getMonitorData, except
                // that on failure it shows a network toast instead of checking TOKEN_401.
                override fun onFailure(error: HttpError) {
                    if (!list!!.isEmpty()) {
                        tv_default.visibility = View.GONE
                        img_default.visibility = View.GONE
                    } else {
                        tv_default.visibility = View.VISIBLE
                        img_default.visibility = View.VISIBLE
                    }
                    baseRefresh.finishRefresh()
                    MyToast.showText("请您检查当前的网络是否正常")
                }
            }, getTAG())
        } catch (e: Exception) {
        }

    }

    override fun onDestroyView() {
        // The timer is cancelled before super.onDestroyView, so no tick should find the view
        // fields torn down.
        timer?.cancel()
        super.onDestroyView()
    }

    override fun onClick(positionInt: Int, bean: VisitorBean.ChatsBean) {
        // msgType must be a non-null numeric string; otherwise the !! or toInt throws. For
        // example, "20" stores the data id and visitor id before the chat screen opens, while "19"
        // stores nothing.
        val msgType: Int = bean.msgType!!.toInt()
        if (msgType > 19) {
            SpUtil.putString(Constant.DATA_ID, bean.dataId!!)
            SpUtil.putString(Constant.VISITOR_ID, bean.visitorStaticId!!)
        }

        activity?.let {
            AllMsgActivity.skipTo(it, bean, true)
        }
    }

    /**
     * Long presses on a row take no action.
     */
    override fun onLongClick(positionInt: Int, bean: VisitorBean.ChatsBean) {
    }

    /**
     * This function has no body and is separate from the TabLayout listener's onTabReselected
     * above.
     */
    fun onTabReselected() {
    }
}
