/*
 * Shows the chat sessions for the stored company and user, fetched from MsgApi with a gray filter
 * that the three tabs set and save under Constant.MESSAGE_GRAY, so pull-to-refresh, load-more and
 * the timer all reuse it. createView wires the views and starts a Timer whose background task
 * posts what=1 to the Handler every 8000 ms; each message refetches the list while a requester
 * token is stored. notificationStatus sets isOpen, and onResume reads it to collect ended chats
 * for autoClear. A switch sets the PC online status through a confirmation popup and
 * updateOnlineSwitch, and an EventBus event can turn it back off. Long-pressing a row opens a
 * popup to pin, unpin or end that chat, and a scanned code is routed by its content.
 */
package com.sellario.easyliao.msg.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.example.zhouwei.library.CustomPopWindow
import com.google.gson.JsonObject
import com.umeng.analytics.MobclickAgent
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.apis.UserApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.login.activity.LoginFromActivity
import com.sellario.easyliao.msg.activity.AllMsgActivity
import com.sellario.easyliao.msg.activity.NameCardActivity
import com.sellario.easyliao.msg.activity.ScanActivity
import com.sellario.easyliao.msg.activity.ScanTextActivity
import com.sellario.easyliao.msg.activity.WebViewScanActivity
import com.sellario.easyliao.msg.adapter.AllMessageAdapter
import com.sellario.easyliao.msg.model.AllMsgBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DensityUtil
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.EventBusUtils
import com.sellario.easyliao.utils.JudgeUtil
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.utils.UrlUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.recycle.BaseRefreshLayout
import com.sellario.easyliao.view.recycle.MyLinearLayoutManager
import com.sellario.easyliao.view.recycle.apis.OnRefreshLoadMoreListener
import com.sellario.easyliao.view.recycle.apis.RefreshLayout
import com.sellario.easyliao.view.recycle.util.SimpleItemDecoration
import com.yanzhenjie.permission.AndPermission
import com.yzq.zxinglibrary.android.CaptureActivity

import java.util.Calendar
import java.util.Objects
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 消息
 */
class AllMsgFragment : BaseFragment(), OnRefreshLoadMoreListener, AllMessageAdapter.OnclickListen, AllMessageAdapter.OnLongClickListen {

    private lateinit var recyclerView: RecyclerView
    private var adapter: AllMessageAdapter? = null
    /**
     * Backing rows shared by reference with the adapter: createView assigns it, and getAllMessage
     * clears and refills it on every successful fetch.
     */
    private var list: ArrayList<AllMsgBean>? = null
    private lateinit var tv_title: TextView
    private lateinit var tv_default: TextView
    private lateinit var img_default: ImageView
    private lateinit var tvScan: TextView
    private lateinit var tvCard: TextView
    private lateinit var tvTitleMsg: TextView
    private lateinit var baseRefresh: BaseRefreshLayout
    private lateinit var linerWeb: LinearLayout
    private lateinit var rl_online: RelativeLayout
    private lateinit var onlineSwitch: Switch
    /**
     * Reassigned on every startTimer call; the Timer in timer runs it.
     */
    private lateinit var task: TimerTask
    private lateinit var ivMsgBack: ImageView
    private lateinit var msgTab: TabLayout
    /**
     * Created by startTimer and cancelled in onDestroyView.
     */
    private var timer: Timer? = null
    /**
     * Stays false until notificationStatus gets a reply other than "1". onResume collects chats
     * for clearing only while it is true.
     */
    private var isOpen = false
    /**
     * dataIds gathered in onResume and handed to autoClear.
     */
    private val listClear = ArrayList<String>()
    var longPopWindow: CustomPopWindow? = null
    var popWindow: CustomPopWindow? = null
    /**
     * Request body reused by every toggle of the online switch. Gson's addProperty replaces an
     * existing key, so deviceId and status always hold the values from the latest toggle.
     */
    private var parmsJson = JsonObject()
    /**
     * 当前时间（毫秒），每次 onResume 时重新读取
     */
    var currentTime = Calendar.getInstance().timeInMillis

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so the TimerTask's
     * background thread hands each tick to that thread, where the fetch and view updates run.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1 && JudgeUtil.valid(SpUtil.getString(Constant.USER_REQUESTER_TOKEN))) {
                // Uses the saved tab filter, or "2" when none is saved. onRefresh and onLoadMore
                // use the same fallback.
                if (JudgeUtil.valid(SpUtil.getString(Constant.MESSAGE_GRAY))) {
                    SpUtil.getString(Constant.MESSAGE_GRAY)?.let { getAllMessage(it) }
                } else {
                    getAllMessage("2")
                }
                // Runs on every tick together with the list fetch, but only while a requester
                // token is stored.
                MainActivity.refreshUnread(null)
            }
        }
    }

    companion object {
        private const val TAG = "AllMsgFragment"
    }

    /**
     * Returns a new fragment on each call. Because it is an instance method, the caller needs an
     * existing AllMsgFragment to call it.
     */
    fun instance(): AllMsgFragment {
        return AllMsgFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_msg_all
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun onResume() {
        super.onResume()
        // A stored 401 marker removes both the requester token and the marker in one edit, then
        // hands the application object to MainActivity.skipTo.
        if (SpUtil.getInt(Constant.TOKEN_401) == 401) {
            SpUtil.spEditor.remove(Constant.USER_REQUESTER_TOKEN).remove(Constant.TOKEN_401).apply()
            MainActivity.skipTo(MyApplication.app)
        }
        MobclickAgent.onPageStart(getTAG())
        // 收集需要自动清除的会话
        if (isOpen) {
            currentTime = Calendar.getInstance().timeInMillis
            // Needs list to be non-null, so createView must have run before this scan.
            for (i in 0 until list!!.size) {
                // An ended chat (closeTime not "0", or gray "1") is collected once it was closed more
                // than 120 * 1000 ms ago; closeTime is in seconds.
                if ((list!![i].closeTime != "0" || list!![i].gray == "1") && (currentTime - Integer.parseInt(list!![i].closeTime!!) * 1000L) > 120 * 1000) {
                    if (list!![i].dataId != null) {
                        listClear.add(list!![i].dataId!!)
                    }
                }
            }
            // Sends at most one autoClear request per resume, and only when at least one id is
            // queued.
            if (listClear.size > 0) {
                autoClear(listClear)
            }
        }
    }

    /**
     * 开启定时器
     */
    private fun startTimer() {
        // Timer(true) runs its thread as a daemon. Each call creates a new Timer and replaces the
        // field, and onDestroyView cancels whichever Timer the field holds.
        timer = Timer(true)
        task = object : TimerTask() {
            override fun run() {
                // The task runs on the timer thread, so it only posts what=1 to the handler and
                // never touches views.
                val message = Message()
                message.what = 1
                handler.sendMessage(message)
            }
        }
        //经过1000ms后，每隔8000ms执行一次
        timer!!.schedule(task, 1000, 8000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from onCreate to onDestroy, matching the unregister call there.
        EventBusUtils.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    /**
     * Receives every String posted on the bus, on the main thread; only "SWITCH_STATUS" acts. When
     * the switch was on, unchecking it here fires the switch listener's unchecked branch, which
     * sends status "0".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: String) {
        if (event == "SWITCH_STATUS") {
            MyToast.showText("PC端已登录，聊天消息停止接收")
            onlineSwitch.isChecked = false
        }
    }

    @SuppressLint("InflateParams")
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        // A new list on each view creation; the adapter created below receives this same instance.
        list = ArrayList()
        tvScan = parentView.findViewById(R.id.tv_scan)
        tvCard = parentView.findViewById(R.id.tv_visitor_card)
        msgTab = parentView.findViewById(R.id.msg_tab)
        tvCard.setOnClickListener {
            NameCardActivity.skipTo(activity!!)
        }
        // Starts the storage and camera permission request and launches the scanner in the same
        // click. The result comes back through onActivityResult with REQUEST_CODE_SCAN.
        tvScan.setOnClickListener {
            AndPermission.with(activity!!)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).start()
            val intent = Intent(activity, CaptureActivity::class.java)
            startActivityForResult(intent, Constant.REQUEST_CODE_SCAN)
        }
        tv_title = parentView.findViewById(R.id.tv_title)
        tvTitleMsg = parentView.findViewById(R.id.tv_title_msg)
        tv_title.setOnClickListener {
        }
        ivMsgBack = parentView.findViewById(R.id.iv_msg_back)
        onlineSwitch = parentView.findViewById(R.id.online_switch)
        // An IS_MSG value of 1 is used only once: it is overwritten with 2, and this view shows
        // the back arrow and tvTitleMsg in place of tv_title.
        if (SpUtil.getInt(Constant.IS_MSG) == 1) {
            SpUtil.putInt(Constant.IS_MSG, 2)
            ivMsgBack.visibility = View.VISIBLE
            tv_title.visibility = View.INVISIBLE
            tvTitleMsg.visibility = View.VISIBLE
        } else {
            ivMsgBack.visibility = View.INVISIBLE
            tvTitleMsg.visibility = View.INVISIBLE
            tv_title.visibility = View.VISIBLE
        }
        ivMsgBack.setOnClickListener {
            // Sets IS_SHOW before popping the fragment back stack.
            SpUtil.putBoolean(Constant.IS_SHOW, true)
            fragmentManager?.popBackStack()
        }
        // pop窗口界面
        val switchPopView = LayoutInflater.from(activity).inflate(R.layout.item_pop_switch, null)
        val cancel = switchPopView.findViewById<TextView>(R.id.cancel)
        val confirm = switchPopView.findViewById<TextView>(R.id.confirm)
        // Attaches the switch listener before notificationOnlineStatus runs, so the server reply
        // also goes through it. A reply of "1" checks the switch, which opens the confirmation
        // popup, and notificationOnlineStatus then dismisses that popup.
        tv_title.post {
            onlineSwitch.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // The popup is sized to the full screen, is not focusable, ignores outside
                    // touches, and is centred over container.
                    popWindow = CustomPopWindow.PopupWindowBuilder(activity).size(
                            DensityUtil.getWidthInPx(),
                            DensityUtil.getHeightInPx()
                    ).setView(switchPopView).setFocusable(false).setOutsideTouchable(false).setClippingEnable(false).create().showAtLocation(container, Gravity.CENTER, -1, -1)
                    // Unchecking the switch re-enters this listener's else branch, so cancelling
                    // also sends status "0".
                    cancel.setOnClickListener {
                        popWindow?.dissmiss()
                        onlineSwitch.isChecked = false
                    }
                    // Confirm sends status "1" and leaves the switch checked.
                    confirm.setOnClickListener {
                        parmsJson.addProperty("deviceId", DeviceUtil.getAppDeviceId())
                        parmsJson.addProperty("status", "1")
                        updateOnlineSwitch(parmsJson)
                        popWindow?.dissmiss()
                    }
                } else {
                    // Turning the switch off sends status "0" at once, with no popup.
                    parmsJson.addProperty("deviceId", DeviceUtil.getAppDeviceId())
                    parmsJson.addProperty("status", "0")
                    updateOnlineSwitch(parmsJson)
                }
            }
            notificationOnlineStatus()
        }
        linerWeb = parentView.findViewById(R.id.liner_web)
        rl_online = parentView.findViewById(R.id.rl_online)
        // The empty listener makes the layout clickable, so taps on it are consumed here.
        rl_online.setOnClickListener { }
        img_default = parentView.findViewById(R.id.img_default)
        tv_default = parentView.findViewById(R.id.tv_default)
        linerWeb.setOnClickListener {
            LoginFromActivity.skipTo(activity!!)
        }
        baseRefresh = parentView.findViewById(R.id.base_refresh_all)
        baseRefresh.setOnRefreshLoadMoreListener(this)
        recyclerView = parentView.findViewById(R.id.recyclerView_msg)
        recyclerView.layoutManager = MyLinearLayoutManager(activity!!)
        // recyclerView 添加分割线
        recyclerView.addItemDecoration(SimpleItemDecoration.getInstance(activity))
        // The adapter reads the same list that getAllMessage clears and refills, followed by
        // notify calls.
        adapter = AllMessageAdapter(activity!!, list)
        adapter!!.setOnClickListen(this@AllMsgFragment)
        adapter!!.setLongOnClickListen(this@AllMsgFragment)
        recyclerView.adapter = adapter
        // 默认获取一次列表数据
        baseRefresh.autoRefresh(150)
        baseRefresh.setEnableClipFooterWhenFixedBehind(false)
        baseRefresh.setEnableScrollContentWhenLoaded(false)
        // 整个列表的上拉加载默认不开启
        baseRefresh.setEnableLoadMore(false)
        msgTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Each tab saves its gray value before fetching, so later timer ticks and refreshes
            // reuse it: tab 0 gives "2", tab 1 gives "0", tab 2 gives "1". A null tab or any other
            // position does nothing.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {
                        SpUtil.putString(Constant.MESSAGE_GRAY, "2")
                        getAllMessage("2")
                    }
                    1 -> {
                        SpUtil.putString(Constant.MESSAGE_GRAY, "0")
                        getAllMessage("0")
                    }
                    2 -> {
                        SpUtil.putString(Constant.MESSAGE_GRAY, "1")
                        getAllMessage("1")
                    }
                }
            }
        })
        // 每8秒刷新一次消息
        startTimer()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Loads isOpen, which onResume checks before collecting chats to clear.
        notificationStatus()
    }

    /**
     * 查询状态，获取是否关闭
     */
    private fun notificationStatus() {
        try {
            // With no stored COMPANY_ID the observable is null and is passed to NetHelper
            // unchanged. Exceptions thrown while building the request are only logged.
            val observable = SpUtil.getString(Constant.COMPANY_ID)?.let {
                ApiHelper.getApi(UserApi::class.java)!!.queryOpenOrClose(it, DeviceUtil.getAppDeviceId()!!)
            }
            NetHelper.startNet(observable, object : NetCallback<String>() {
                override fun onFailure(error: HttpError) {
                }

                override fun onSuccess(entity: String?) {
                    // Any reply other than "1", including null, sets isOpen to true. A failure
                    // leaves isOpen unchanged.
                    isOpen = entity != "1"
                }
            }, getTAG())
        } catch (e: Exception) {
            Log.e("queryOpenOrClose", e.toString())
        }
    }

    /**
     * 获取在线开关状态
     */
    fun notificationOnlineStatus() {
        val observable = SpUtil.getString(Constant.COMPANY_ID)?.let {
            ApiHelper.getApi(UserApi::class.java)!!.queryOnlineStatus(it, DeviceUtil.getAppDeviceId().toString())
        }
        NetHelper.startNet(observable, object : NetCallback<String>() {
            override fun onFailure(error: HttpError) {
            }

            override fun onSuccess(entity: String?) {
                // Only "1" checks the switch; any other reply unchecks it, which also sends status
                // "0" if the switch was checked.
                onlineSwitch.isChecked = entity == "1"
                popWindow?.dissmiss()
            }
        }, getTAG())
    }

    /**
     * 自动清除聊天消息
     */
    private fun autoClear(listClear: ArrayList<String>) {
        try {
            val observable = SpUtil.getString(Constant.COMPANY_ID)?.let {
                // Sends the company id and every collected dataId in one request, and nothing here
                // uses the result.
                ApiHelper.getApi(UserApi::class.java)!!.autoClearChat(it, listClear)
            }
            NetHelper.startNet(observable, object : NetCallback<Boolean>() {
                override fun onFailure(error: HttpError) {
                }

                override fun onNext(t: BaseEntity<Boolean>) {
                    super.onNext(t)
                    t.code = 0
                }

                override fun onSuccess(entity: Boolean?) {
                }
            }, getTAG())
        } catch (e: Exception) {
            Log.e("autoClearChat", e.toString())
        }
    }

    /**
     * pc在线开关
     */
    fun updateOnlineSwitch(typeJson: JsonObject) {
        val observable = SpUtil.getString(Constant.COMPANY_ID)?.let {
            ApiHelper.getApi(UserApi::class.java)!!.updateOnlineStatus(
                    it, typeJson
            )
        }
        NetHelper.startNet(observable, object : NetCallback<Boolean>() {
            override fun onFailure(error: HttpError) {
                // A failure shows the error text, and the switch keeps whatever state the user
                // set.
                MyToast.showText(error.message.toString())
            }

            override fun onSuccess(entity: Boolean?) {
            }

            override fun onNext(t: BaseEntity<Boolean>) {
                super.onNext(t)
                // A code of 0 posts "OFFLINE_MESSAGE" on EventBus for both status values.
                if (t.code != null && t.code == 0) {
                    EventBusUtils.post("OFFLINE_MESSAGE")
                }
            }
        }, getTAG())
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Fetches only while a requester token is stored. Without one, nothing calls finishRefresh
        // here.
        if (JudgeUtil.valid(SpUtil.getString(Constant.USER_REQUESTER_TOKEN))) {
            if (JudgeUtil.valid(SpUtil.getString(Constant.MESSAGE_GRAY))) {
                SpUtil.getString(Constant.MESSAGE_GRAY)?.let { getAllMessage(it) }
            } else {
                getAllMessage("2")
            }
        }
    }

    /**
     * 消息获取列表
     */
    private fun getAllMessage(gray: String) {
        try {
            // COMPANY_ID and USER_ID are force-unwrapped, so a missing value throws here and is
            // only logged by the catch below.
            val observable = ApiHelper.getApi(MsgApi::class.java)!!.findAllMessage(
                    SpUtil.getString(Constant.COMPANY_ID)!!,
                    SpUtil.getString(Constant.USER_ID)!!,
                    "1", gray
            )
            NetHelper.startNet(observable, object : NetCallback<List<AllMsgBean>>() {
                // A failure shows the empty-state placeholder, ends the refresh, and applies the
                // same 401 handling as onResume.
                override fun onFailure(error: HttpError) {
                    tv_default.visibility = View.VISIBLE
                    img_default.visibility = View.VISIBLE
                    baseRefresh.finishRefresh()
                    if (SpUtil.getInt(Constant.TOKEN_401) == 401) {
                        SpUtil.spEditor.remove(Constant.USER_REQUESTER_TOKEN).remove(Constant.TOKEN_401).apply()
                        MainActivity.skipTo(MyApplication.app)
                    }
                }

                override fun onSuccess(entity: List<AllMsgBean>?) {
                    // The list is cleared before the reply is checked, so a null or empty reply
                    // leaves no rows, shows the placeholder and hides linerWeb.
                    list!!.clear()
                    try {
                        if (entity.isNullOrEmpty()) {
                            tv_default.visibility = View.VISIBLE
                            img_default.visibility = View.VISIBLE
                            linerWeb.visibility = View.GONE
                        } else {
                            tv_default.visibility = View.GONE
                            img_default.visibility = View.GONE
                            linerWeb.visibility = View.VISIBLE
                            // The range insert is followed by notifyDataSetChanged in every
                            // outcome, which rebinds all rows.
                            val start: Int = adapter!!.itemCount
                            list!!.addAll(entity)
                            adapter!!.notifyItemRangeInserted(start, entity.size)
                        }
                    } catch (e: NullPointerException) {
                    }
                    adapter!!.notifyDataSetChanged()
                    // 关闭刷新动作
                    baseRefresh.finishRefresh()
                }
            }, getTAG())
        } catch (e: Exception) {
            Log.e("findAllMessage", e.toString())
        }
    }

    /**
     * 加载更多
     */
    override fun onLoadMore(refreshlayout: RefreshLayout) {
        // Follows the same path as onRefresh, so a load-more reloads the whole list with the saved
        // filter rather than appending a page.
        if (JudgeUtil.valid(SpUtil.getString(Constant.USER_REQUESTER_TOKEN))) {
            if (JudgeUtil.valid(SpUtil.getString(Constant.MESSAGE_GRAY))) {
                SpUtil.getString(Constant.MESSAGE_GRAY)?.let { getAllMessage(it) }
            } else {
                getAllMessage("2")
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs on both hide and show. It rereads isOpen and refreshes the list either way, and
        // when a token is stored and the host is a MainActivity it calls allRead.
        notificationStatus()
        baseRefresh.autoRefresh(150)
        if (JudgeUtil.valid(SpUtil.getString(Constant.USER_REQUESTER_TOKEN))) {
            (activity as? MainActivity)?.allRead()
        }
    }

    override fun onDestroyView() {
        // Stops further what=1 posts from the timer once the view is gone.
        timer?.cancel()
        super.onDestroyView()
    }

    /**
     * 列表点击监听
     */
    override fun onClick(positionInt: Int, bean: AllMsgBean) {
        // msgType must be non-null and numeric. For values above 19, the row's dataId and
        // visitorStaticId are saved before the chat opens, and a null in either one throws.
        if (Integer.parseInt(bean.msgType!!) > 19) {
            SpUtil.putString(Constant.DATA_ID, bean.dataId!!)
            SpUtil.putString(Constant.VISITOR_ID, bean.visitorStaticId!!)
        }
        AllMsgActivity.skipTo(activity!!, bean, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A scan that returns no data does nothing.
        if (requestCode == Constant.REQUEST_CODE_SCAN && data != null) {
            val content = data.getStringExtra("codedContent")
            MyToast.showText("扫描结果为：$content")
            // Routing: content that passes UrlUtil.isUrlPrefix opens the web view and is reported
            // to postScan together with the user and device. The exact text "1" opens ScanActivity
            // with a bottom animation. Anything else goes to ScanTextActivity. A missing
            // codedContent extra throws at content!!.
            if (UrlUtil.isUrlPrefix(content!!)) {
                WebViewScanActivity.skipTo(activity, content)
                // 扫一扫调接口
                val jsonObject = JsonObject()
                jsonObject.addProperty("url", content)
                jsonObject.addProperty("system", "Android")
                jsonObject.addProperty("userId", SpUtil.getString(Constant.USER_ID))
                jsonObject.addProperty("deviceId", DeviceUtil.getAppDeviceId())
                val observable = ApiHelper.getApi(MsgApi::class.java)!!.postScan(
                        SpUtil.getString(Constant.COMPANY_ID)!!,
                        jsonObject
                )
                // Only failures show anything; a successful reply is ignored.
                NetHelper.startNet(observable, object : NetCallback<Objects>() {
                    override fun onFailure(error: HttpError) {
                        error.message?.let { MyToast.showText(it) }
                    }

                    override fun onSuccess(entity: Objects?) {
                    }

                }, getTAG())
            } else if (content == "1") {
                ScanActivity.skipTo(activity!!)
                activity!!.overridePendingTransition(R.anim.popup_bottom_open, R.anim.popup_bottom_show)
            } else {
                ScanTextActivity.skipTo(activity!!, content)
            }
        }
    }

    override fun onLongClick(positionInt: Int, bean: AllMsgBean) {
        // 弹窗内容布局
        val view = LayoutInflater.from(context).inflate(R.layout.item_im_pop, null)
        val tvTop = view.findViewById<TextView>(R.id.tv_top)
        val tvEndTalk = view.findViewById<TextView>(R.id.tv_end_talk)
        // The end-chat entry appears only for a numeric msgType above 5.
        if (Integer.parseInt(bean.msgType!!) > 5) {
            tvEndTalk.visibility = View.VISIBLE
        } else {
            tvEndTalk.visibility = View.GONE
        }
        // A top value of "0" offers pinning; a null top or any other value offers unpinning.
        if (bean.top != null && Integer.parseInt(bean.top!!) == 0) {
            tvTop.text = "置顶"
        } else {
            tvTop.text = "取消置顶"
        }
        //关联  targetView
        val layoutManager = recyclerView.layoutManager
        // positionInt is looked up among the rows the layout manager has currently laid out. The
        // popup is anchored to that view at offset (600, -10).
        val itemView = layoutManager!!.findViewByPosition(positionInt)
        longPopWindow = CustomPopWindow.PopupWindowBuilder(context).setView(view)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .create()
                .showAsDropDown(itemView, 600, -10)
        // 置顶聊天
        tvTop.setOnClickListener {
            // Reads bean.top again at click time, so the request sends top "1" when the label
            // offered pinning and "0" otherwise. Only a code of 0 refreshes the list and closes
            // the popup.
            if (bean.top != null && bean.top!!.toInt() == 0) {
                val jsonObject = JsonObject()
                jsonObject.addProperty("top", "1")
                jsonObject.addProperty("messageId", bean.messageId)
                jsonObject.addProperty("messageType", bean.msgType)
                try {
                    val observable = ApiHelper.getApi(MsgApi::class.java)!!.isTop(
                            SpUtil.getString(Constant.COMPANY_ID)!!,
                            jsonObject
                    )
                    NetHelper.startNet(observable, object : NetCallback<Int>() {
                        override fun onFailure(error: HttpError) {
                            error.message?.let { it1 -> MyToast.showText(it1) }
                        }

                        override fun onSuccess(entity: Int?) {
                        }

                        override fun onNext(t: BaseEntity<Int>) {
                            if (t.code != null && t.code == 0) {
                                baseRefresh.autoRefresh(150)
                                longPopWindow!!.dissmiss()
                            }
                        }
                    }, getTAG())
                } catch (e: Exception) {
                }
            } else {
                // The unpin request has the same shape as the pin request, with top set to "0".
                val jsonObject = JsonObject()
                jsonObject.addProperty("top", "0")
                jsonObject.addProperty("messageId", bean.messageId)
                jsonObject.addProperty("messageType", bean.msgType)
                try {
                    val observable = ApiHelper.getApi(MsgApi::class.java)!!.isTop(
                            SpUtil.getString(Constant.COMPANY_ID)!!,
                            jsonObject
                    )
                    NetHelper.startNet(observable, object : NetCallback<Int>() {
                        override fun onFailure(error: HttpError) {
                            error.message?.let { it1 -> MyToast.showText(it1) }
                        }

                        override fun onSuccess(entity: Int?) {
                        }

                        override fun onNext(t: BaseEntity<Int>) {
                            if (t.code != null && t.code == 0) {
                                baseRefresh.autoRefresh(150)
                                longPopWindow!!.dissmiss()
                            }
                        }
                    }, getTAG())
                } catch (e: Exception) {
                }
            }
        }
        // 结束会话
        tvEndTalk.setOnClickListener {
            try {
                val jsonObject = JsonObject()
                // toString turns a null dataId into the text "null".
                jsonObject.addProperty("chatId", bean.dataId.toString())
                val observable = SpUtil.getString(Constant.COMPANY_ID)?.let { it1 ->
                    ApiHelper.getApi(MsgApi::class.java)!!.endChat(
                            it1, jsonObject
                    )
                }
                NetHelper.startNet(observable, object : NetCallback<Boolean>() {
                    override fun onFailure(error: HttpError) {
                        error.message?.let { it1 -> MyToast.showText(it1) }
                    }

                    override fun onSuccess(entity: Boolean?) {
                    }

                    override fun onNext(t: BaseEntity<Boolean>) {
                        // On code 0 the bean is removed from the backing list before the refresh
                        // starts, and then the popup closes. Any other code leaves both the list
                        // and the popup as they were.
                        if (t.code != null && t.code == 0) {
                            list!!.remove(bean)
                            baseRefresh.autoRefresh(150)
                            longPopWindow!!.dissmiss()
                        }
                    }
                }, getTAG())
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Public method with an empty body. The tab listener in createView does not call it.
     */
    fun onTabReselected() {

    }
}
