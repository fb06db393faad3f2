/*
 * Shows one chat conversation, either a visitor chat or a general message chat depending on the
 * isVisitor intent extra, and lets the user send text or quote-replies. initData loads the history
 * into imList and counts rows per sender type into cstartNum and vstartNum. Only after that does
 * it start a timer, whose ticks pass through a Handler to getMessage; getMessage sends those
 * counts and appends what comes back. Plain text is sent through notificationOnlineStatus and a
 * reply goes straight to sendMessage, and a successful send polls at once. The long-press menu
 * keeps its reply state in SpUtil under REPLY_KEY, REPLY_ID and REPLY_URL, not in fields, so
 * createView clears it on entry, and records polled while the list is scrolled up collect in
 * newMsgList behind a banner.
 */
package com.sellario.easyliao.msg.fragment

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.example.zhouwei.library.CustomPopWindow
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hjq.bar.TitleBar
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.apis.UserApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.msg.activity.AllMsgActivity
import com.sellario.easyliao.msg.activity.BigImageActivity
import com.sellario.easyliao.msg.activity.IMCardActivity
import com.sellario.easyliao.msg.adapter.CommonFragmentPagerAdapter
import com.sellario.easyliao.msg.adapter.IMChatAdapter
import com.sellario.easyliao.msg.model.AllMsgBean
import com.sellario.easyliao.msg.model.IMBean
import com.sellario.easyliao.utils.ButtonUtils
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.EventBusUtils
import com.sellario.easyliao.utils.Keyboard
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.im.ChatContextMenu
import com.sellario.easyliao.view.im.EmotionInputDetector
import com.sellario.easyliao.view.im.NoScrollViewPager
import com.sellario.easyliao.view.im.StateButton
import com.sellario.easyliao.view.recycle.MyLinearLayoutManager
import com.sellario.easyliao.visitor.model.VisitorBean

import io.reactivex.Observable

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as both the adapter's item listener and the context menu's reply listener, so row taps
 * and reply choices all come back to this fragment. The lint suppression covers the anonymous
 * Handler below, which holds a reference to the fragment.
 */
@SuppressLint("HandlerLeak")
class IMChatFragment : BaseFragment(), IMChatAdapter.onItemClickListener, ChatContextMenu.onReplayClickListener {
    fun onTabReselected() {

    }

    /**
     * Returns a new, empty fragment; nothing from the receiver is carried into it.
     */
    fun instance(): IMChatFragment {
        return IMChatFragment()
    }

    private lateinit var titleBar: TitleBar
    private lateinit var imRecyclerView: RecyclerView
    private var emotionAdd: android.widget.ImageView? = null
    private var emotionSend: StateButton? = null
    private var editText: EditText? = null
    private var commonWords: TextView? = null
    private var msgNewView: android.widget.LinearLayout? = null
    private var msgText: TextView? = null
    private var replyAll: android.widget.RelativeLayout? = null
    private var replyType: TextView? = null
    private var replyContent: TextView? = null
    private var replyDelete: android.widget.ImageView? = null

    private var emotionLayout: android.widget.RelativeLayout? = null
    private var viewpager: NoScrollViewPager? = null
    private var fragmentAdapter: CommonFragmentPagerAdapter? = null
    private var chatFunctionFragment: ChatFunctionFragment? = null
    private var chatCommonWordsFragment: ChatCommonWordsFragment? = null
    private var fragments: ArrayList<Fragment>? = null
    private var adapter: IMChatAdapter? = null

    /**
     * Built in createView; onHiddenChanged and the scroll listener call it to hide the soft input,
     * so both assume createView has already run.
     */
    var mDetector: EmotionInputDetector? = null
    /**
     * Read from the intent in both createView and initData. Every send and poll uses it to pick
     * visitorBean or data as the chat source, so only the matching one of those two is set.
     */
    private var isVisitor: Boolean? = null
    private var data: AllMsgBean? = null
    private var visitorBean: VisitorBean.ChatsBean? = null
    /** The adapter is built on this same list, so a row's position indexes it. */
    private var imList: MutableList<IMBean>? = ArrayList()
    private var inputText: String? = null
    /**
     * Grows by one for each senderType "1" record from history or polls, and is sent as vstart on
     * every poll.
     */
    private var vstartNum: Int = 0
    private val pageSize = 20
    /**
     * Polled records not yet brought into view. getMessage fills it, and it is cleared when the
     * banner is tapped or the user scrolls back to the bottom.
     */
    private var newMsgList: java.util.ArrayList<IMBean>? = java.util.ArrayList<IMBean>()
    private var pageNum: Int = 1
    /**
     * Starts at -1 rather than 0. After a history with three senderType "0" records it holds 2,
     * and that value goes out as cstart.
     */
    private var cstartNum = -1
    private var timer: Timer? = null
    private var task: TimerTask? = null


    /**
     * The scroll listener's first arrival at the bottom of a scrollable list only flips this to
     * "not"; later arrivals flush pending records.
     */
    private var isfirst: String? = "first"
    private var longPopWindow: CustomPopWindow? = null
    /**
     * Set by onReplayClick to "1" for a quoted text or "2" for a quoted image; sent in the reply
     * payload as msgType.
     */
    private var isReplyType: String? = "0"
    /**
     * Set to "1" when the quoted record's senderType is "1", otherwise "0"; sent in the reply
     * payload as kffk.
     */
    private var isReplyName: String? = "0"
    private var chatContextMenu: ChatContextMenu? = null

    /**
     * Cancels any earlier timer first, so a repeated call leaves only one timer running. The
     * daemon timer first fires after 1 s and then every 5 s. Each tick only posts what=1 to the
     * handler 100 ms later, because views and the adapter must not be touched from the timer
     * thread.
     */
    fun startTimer() {
        timer?.cancel()
        timer = Timer(true)
        task = object : TimerTask() {
            override fun run() {
                val message = Message()
                message.what = 1
                handler.sendMessageDelayed(message, 100L)
            }
        }
        timer!!.schedule(task, 1000, 5000)
    }

    // Polls for new messages on the main thread whenever the timer fires
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only what=1 comes from startTimer; any other what is ignored.
            if (msg.what == 1) {
                getMessage()
            }
        }
    }

    /**
     * The keyboard is hidden on every visibility change. Polling stops while the fragment is
     * hidden and a new timer starts when it is shown again, once history has loaded.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mDetector!!.hideSoftInput()
        if (hidden) {
            timer?.cancel()
        } else if (timer != null) {
            startTimer()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in createView, so the EventBus subscription lasts as long as the
        // fragment, not just while it is visible.
        EventBusUtils.unregister(this)
        timer?.cancel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: String) {
        // The event string only selects the action. The text itself is read from SpUtil under
        // "words", and the key is removed afterwards so it is used once.
        when (event) {
            "1" -> {
                editText?.setText(SpUtil.getString("words"))
                SpUtil.getSpEditor().remove("words").apply()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        EventBusUtils.register(this)
        titleBar = parentView.findViewById(R.id.im_title_bar)

        isfirst = "first"
        // a quote reply chosen in another chat must not carry over into this one
        SpUtil.putBoolean(Constant.REPLY_KEY, false)
        // Each branch dereferences its extra with !!, so the intent must carry VISITOR_DATA when
        // isVisitor is true and DATA otherwise.
        isVisitor = activity!!.intent.getBooleanExtra("isVisitor", false)
        if (isVisitor as Boolean) {
            visitorBean = activity!!.intent.getSerializableExtra("VISITOR_DATA") as VisitorBean.ChatsBean?
            titleBar.title = visitorBean!!.messageTypeName
            this.titleBar.rightView.setOnClickListener {
                IMCardActivity.skipTo(activity!!, visitorBean!!, true)
            }
        } else {
            data = activity!!.intent.getSerializableExtra("DATA") as AllMsgBean?
            titleBar.title = data!!.messageTypeName
            this.titleBar.rightView.setOnClickListener {
                IMCardActivity.skipTo(activity!!, data!!, false)
            }
        }

        this.titleBar.leftView.setOnClickListener {
            Keyboard.hideSoftKeyboard(activity)
            activity!!.finish()
        }

        this.imRecyclerView = parentView.findViewById(R.id.chat_list)
        this.emotionAdd = parentView.findViewById(R.id.emotion_add)
        this.emotionSend = parentView.findViewById(R.id.emotion_send)
        this.editText = parentView.findViewById(R.id.edit_text)
        this.commonWords = parentView.findViewById(R.id.tv_common_words)
        this.msgNewView = parentView.findViewById(R.id.ll_new_msg)
        this.msgText = parentView.findViewById(R.id.tv_new_messages)
        this.replyAll = parentView.findViewById(R.id.rl_reply_all)
        // The reply bar starts hidden, matching REPLY_KEY being reset above.
        replyAll!!.visibility = View.GONE
        this.replyType = parentView.findViewById(R.id.tv_reply_title)
        this.replyContent = parentView.findViewById(R.id.tv_reply_content)
        this.replyDelete = parentView.findViewById(R.id.iv_reply_delete)
        this.emotionLayout = parentView.findViewById(R.id.emotion_layout)
        this.viewpager = parentView.findViewById(R.id.im_viewpager)
        this.editText!!.setOnClickListener {
            // Runs 50 ms after the tap. It resets the common-words label, which is also bound to
            // mDetector, to its default text and jumps to the last row.
            editText!!.postDelayed({

                commonWords!!.text = "常用语"
                imRecyclerView.scrollToPosition(adapter!!.itemCount - 1)
                adapter!!.notifyDataSetChanged()
            }, 50)

        }

        this.replyDelete!!.setOnClickListener {
            replyAll!!.visibility = View.GONE
            // Clearing REPLY_KEY as well as hiding the bar makes the next send take the plain
            // path.
            SpUtil.putBoolean(Constant.REPLY_KEY, false)
        }
        this.msgNewView!!.setOnClickListener {
            // Does the same flush as the scroll listener does on reaching the bottom: it jumps to
            // the last row and empties newMsgList.
            imRecyclerView.scrollToPosition(adapter!!.itemCount - 1)
            adapter!!.notifyItemRangeChanged(imList!!.size, newMsgList!!.size)
            newMsgList!!.clear()
        }
        fragments = ArrayList<Fragment>()
        chatCommonWordsFragment = ChatCommonWordsFragment()
        chatFunctionFragment = ChatFunctionFragment()
        // Page 0 of the pager is the function panel and page 1 the common words; the pager starts
        // on page 0 and is handed to mDetector.
        fragments!!.add(chatFunctionFragment!!)
        fragments!!.add(chatCommonWordsFragment!!)
        fragmentAdapter = CommonFragmentPagerAdapter(childFragmentManager, fragments)
        viewpager!!.adapter = fragmentAdapter
        viewpager!!.currentItem = 0
        mDetector = EmotionInputDetector.with(activity)
                .setEmotionView(emotionLayout)
                .setViewPager(viewpager)
                .bindToContent(imRecyclerView)
                .bindToEditText(editText)
                .bindToSendButton(emotionSend)
                .bindToAddButton(emotionAdd)
                .bindToCommonWords(commonWords)
                .build()
        imRecyclerView.layoutManager = MyLinearLayoutManager(activity!!)
        imRecyclerView.setHasFixedSize(true)
        // Rows appended to imList in initData only reach the screen through the
        // notifyDataSetChanged that follows the append.
        adapter = IMChatAdapter(imList)
        imRecyclerView.adapter = adapter
        imRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    // Once scrolling stops every row is rebound; starting a drag hides the soft
                    // input.
                    RecyclerView.SCROLL_STATE_IDLE -> adapter!!.notifyDataSetChanged()
                    RecyclerView.SCROLL_STATE_DRAGGING -> mDetector!!.hideSoftInput()
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) is true while rows remain below the viewport. In that
                // case the banner only shows whether polled records are pending.
                if (imRecyclerView.canScrollVertically(1)) {
                    if (newMsgList!!.isNotEmpty()) {
                        msgNewView!!.visibility = View.VISIBLE
                    } else
                        msgNewView!!.visibility = View.INVISIBLE
                } else {
                    // This case is the bottom of a list tall enough to scroll up. A list that fits
                    // on one screen can scroll neither way, so this block never runs for it.
                    if (imRecyclerView.canScrollVertically(-1)) {
                        msgNewView!!.visibility = View.INVISIBLE
                        if (isfirst == "first") {
                            isfirst = "not"
                        } else {
                            // Later arrivals at the bottom jump to the last row and empty
                            // newMsgList, the same as tapping the banner.
                            if (newMsgList!!.isNotEmpty()) {
                                imRecyclerView.scrollToPosition(adapter!!.itemCount - 1)
                                adapter!!.notifyItemRangeChanged(imList!!.size, newMsgList!!.size)
                                newMsgList!!.clear()
                            }
                        }
                    }
                }
            }
        })
        adapter!!.addItemClickListener(this)
        this.emotionSend!!.setOnClickListener {
            // REPLY_KEY is set by onReplayClick when a record was chosen to quote. Without it, the
            // text goes out through the online-status check.
            if (SpUtil.getBoolean(Constant.REPLY_KEY, false)
            ) {
                inputText = editText!!.text.toString()
                // Cleared before the request is built, so whatever the result, the next tap sends
                // plain text unless a new reply is chosen.
                SpUtil.putBoolean(Constant.REPLY_KEY, false)
                val send = JsonObject()
                // Holds the reply details: kffk from isReplyName, msgType from isReplyType, and
                // msgText and recordId from the quoted record's message and recorderId saved in
                // SpUtil, with subType fixed at "1". For example, quoting a visitor's image gives
                // kffk "1" and msgType "2".
                val exts = HashMap<String, String>()
                exts["fileName"] = "图片.png"
                exts["kffk"] = isReplyName.toString()
                exts["msgText"] = SpUtil.getString(Constant.REPLY_URL).toString()
                exts["msgType"] = isReplyType.toString()
                exts["recordId"] = SpUtil.getString(Constant.REPLY_ID).toString()
                exts["subType"] = "1"
                val exts_body = HashMap<String, String>()
                exts_body["SYS_SUB_TYPE"] = "1"
                // exts is first turned into a JSON string under SYS_BODY_JSON, so the reply
                // details travel as one string value inside exts rather than as nested fields.
                exts_body["SYS_BODY_JSON"] = Gson().toJson(exts)
                // The two branches differ only in which bean supplies chatId and visitorStaticId.
                if (isVisitor!!) {
                    send.addProperty("chatId", visitorBean!!.dataId)
                    send.addProperty("message", inputText!!.trim())
                    send.addProperty("type", "RECORD_RECORD")
                    send.addProperty("visitorStaticId", visitorBean!!.visitorStaticId)
                    send.add("exts", Gson().toJsonTree(exts_body))
                } else {
                    send.addProperty("chatId", data!!.dataId)
                    send.addProperty("message", inputText!!.trim())
                    send.addProperty("type", "RECORD_RECORD")
                    send.addProperty("visitorStaticId", data!!.visitorStaticId)
                    send.add("exts", Gson().toJsonTree(exts_body))
                }
                sendMessage(send)
            } else {
                notificationOnlineStatus()
            }
        }
    }

    /**
     * Sends the typed text only when the online-status query answers exactly "1". Any other answer
     * shows a toast and leaves the text in the field, and a failed query does nothing at all.
     */
    private fun notificationOnlineStatus() {

        val corpId = SpUtil.getString(Constant.COMPANY_ID)
        val observable = if (corpId != null) {
            ApiHelper.getApi(UserApi::class.java)!!.queryOnlineStatus(corpId, DeviceUtil.getAppDeviceId().toString())
        } else {
            null
        }
        NetHelper.startNet(observable, object : NetCallback<String>() {

            override fun onFailure(error: HttpError) {
            }

            override fun onSuccess(t: String?) {
                if (t == "1") {
                    // Runs after 100 ms, and is skipped entirely when
                    // ButtonUtils.isFastDoubleClick() returns true.
                    emotionSend?.postDelayed({
                        if (!ButtonUtils.isFastDoubleClick()) {
                            emotionAdd!!.visibility = View.VISIBLE
                            emotionSend!!.visibility = View.GONE
                            inputText = editText!!.text.toString()
                            // The field is cleared before the blank check, so blank input is
                            // erased and answered with a toast instead of being sent.
                            editText!!.setText("")
                            if (!inputText.isNullOrBlank()) {
                                val send = JsonObject()
                                if (isVisitor!!) {
                                    send.addProperty("chatId", visitorBean!!.dataId)
                                    send.addProperty("message", inputText!!.trim())
                                    send.addProperty("type", "RECORD_RECORD")
                                    send.addProperty("visitorStaticId", visitorBean!!.visitorStaticId)
                                } else {
                                    send.addProperty("chatId", data!!.dataId)
                                    send.addProperty("message", inputText!!.trim())
                                    send.addProperty("type", "RECORD_RECORD")
                                    send.addProperty("visitorStaticId", data!!.visitorStaticId)
                                }
                                sendMessage(send)
                            } else MyToast.showText("输入内容不能为空")
                        }
                    }, 100)
                } else {
                    MyToast.showText("在线状态离线，暂时无法发送消息")
                }
            }
        }, getTAG())
    }

    /**
     * Posts the JSON to MsgApi.sendMessage under the stored company id. The outcome is judged in
     * onNext by code 0 alone; onSuccess is left empty, and any other code changes nothing here.
     */
    fun sendMessage(sendContent: JsonObject) {
        val corpId = SpUtil.getString(Constant.COMPANY_ID)
        var observable: Observable<BaseEntity<String>>? = null
        if (corpId != null) {
            observable = ApiHelper.getApi(MsgApi::class.java)!!.sendMessage(corpId, sendContent)
        }
        NetHelper.startNet(observable, object : NetCallback<String>() {

            override fun onSuccess(t: String?) {
            }

            override fun onNext(value: BaseEntity<String>) {
                val code = value.code
                if (code == 0) {
                    emotionAdd!!.visibility = View.VISIBLE
                    emotionSend!!.visibility = View.GONE
                    imRecyclerView.scrollToPosition(adapter!!.itemCount - 1)
                    replyAll!!.visibility = View.GONE
                    editText!!.setText("")
                    // Rows only arrive through getMessage, so polling now fetches new records, the
                    // sent one among them if the server returns it, without waiting for the next 5
                    // s tick.
                    getMessage()
                }
            }

            override fun onFailure(error: HttpError) {
                val des = error.message
                if (des != null) MyToast.showText(des)
            }
        }, getTAG())
    }

    /**
     * Loads the full history for the chat chosen by the intent, then marks the chat read through
     * AllMsgActivity.imRead, so the host activity must be an AllMsgActivity. It also saves
     * visitorId under VISITOR_ID for visitor chats, or dataId under DATA_ID otherwise.
     */
    override fun initData(savedInstanceState: Bundle?) {
        isVisitor = activity!!.intent.getBooleanExtra("isVisitor", false)
        if (isVisitor as Boolean) {
            visitorBean = activity!!.intent.getSerializableExtra("VISITOR_DATA") as VisitorBean.ChatsBean?
            titleBar.title = visitorBean!!.messageTypeName
            SpUtil.putString(Constant.VISITOR_ID, visitorBean!!.visitorId)
            NetHelper.startNet(ApiHelper.getApi(MsgApi::class.java)!!.chatFriendlyRecord(SpUtil.getString(Constant.COMPANY_ID)!!, visitorBean!!.dataId),
                    object : NetCallback<List<IMBean>>() {
                        override fun onFailure(error: HttpError) {
                            val des = error.message
                            if (des != null) MyToast.showText(des)
                        }

                        override fun onSuccess(t: List<IMBean>?) {
                            if (t != null) {
                                // The loop walks all of imList after the append. Every row gets
                                // the chat's channel, defaulting to "other", and is counted into
                                // cstartNum or vstartNum; a senderType other than "0" or "1" is
                                // counted in neither.
                                imList!!.addAll(t)
                                for (i in 0 until imList!!.size) {
                                    if (visitorBean!!.channel.isNullOrEmpty()) {
                                        visitorBean!!.channel = "other"
                                    }
                                    imList!![i].channel = visitorBean!!.channel
                                    if (imList!![i].senderType == "0") {
                                        cstartNum++
                                    } else {
                                        if (imList!![i].senderType == "1") {
                                            vstartNum++
                                        }
                                    }
                                }
                                adapter!!.notifyDataSetChanged()
                                imRecyclerView.scrollToPosition(adapter!!.itemCount - 1)
                                // This is the only place polling starts on load, so a failed or
                                // null history leaves the chat without polling, and
                                // onHiddenChanged will not start it either.
                                startTimer()
                            }
                        }
                    }, getTAG())
            val allMsgActivity = activity as AllMsgActivity
            // The read mark is sent straight away, without waiting for the history request to
            // finish.
            if (!visitorBean?.dataId.isNullOrEmpty())
                allMsgActivity.imRead((visitorBean!!.dataId))
        } else {
            data = activity!!.intent.getSerializableExtra("DATA") as AllMsgBean?
            titleBar.title = data!!.messageTypeName
            SpUtil.putString(Constant.DATA_ID, data!!.dataId.toString())
            NetHelper.startNet(ApiHelper.getApi(MsgApi::class.java)!!.chatVisitorRecord(SpUtil.getString(Constant.COMPANY_ID)!!, data!!.dataId.toString()),
                    object : NetCallback<List<IMBean>>() {
                        override fun onFailure(error: HttpError) {
                            val des = error.message
                            if (des != null) MyToast.showText(des)
                        }

                        // Handles the result the same way as the visitor branch, but takes the
                        // channel from data.
                        override fun onSuccess(t: List<IMBean>?) {
                            if (t != null) {
                                imList!!.addAll(t)
                                for (i in 0 until imList!!.size) {
                                    if (data!!.channel.isNullOrEmpty()) {
                                        data!!.channel = "other"
                                    }
                                    imList!![i].channel = data!!.channel
                                    if (imList!![i].senderType == "0") {
                                        cstartNum++
                                    } else {
                                        if (imList!![i].senderType == "1") {
                                            vstartNum++
                                        }
                                    }
                                }
                                adapter!!.notifyDataSetChanged()
                                imRecyclerView.scrollToPosition(adapter!!.itemCount - 1)
                                startTimer()
                            }
                        }
                    }, getTAG())
            val allMsgActivity = activity as AllMsgActivity
            if (!data!!.dataId.isNullOrEmpty())
                allMsgActivity.imRead((data!!.dataId))
        }
    }

    /**
     * Asks for records after the current counts. For example, a history with three senderType "0"
     * and two "1" records sends cstart "2" and vstart "2". The counts grow as records are added,
     * so the next poll sends the new totals.
     */
    private fun getMessage() {
        // The callback compares this same map with the counters when the answer arrives.
        var map: HashMap<String, String> = HashMap()
        if (isVisitor!!) {
            map["chatId"] = visitorBean!!.dataId
        } else {
            map["chatId"] = data!!.dataId.toString()
        }
        map["vstart"] = vstartNum.toString()
        map["cstart"] = cstartNum.toString()
        val corpId = SpUtil.getString(Constant.COMPANY_ID)
        var observable: Observable<BaseEntity<List<IMBean>>>? = null
        if (corpId != null) {
            observable = ApiHelper.getApi(MsgApi::class.java)!!.getMessage(corpId, map)
        }
        NetHelper.startNet(observable, object : NetCallback<List<IMBean>>() {

            override fun onFailure(error: HttpError) {
                val des = error.message
                if (des != null) MyToast.showText(des)
            }

            override fun onSuccess(t: List<IMBean>?) {
                // An answer to a poll sent with counters that another answer has since moved
                // repeats that answer's records, so it is dropped.
                if (t != null && map["vstart"] == vstartNum.toString() && map["cstart"] == cstartNum.toString()) {
                    for (i in 0 until t.size) {
                        // Compares the batch's last recorderId with the current last row of
                        // imList. If they match on the first pass, nothing in the batch is added,
                        // because nothing changes between iterations. On an empty imList the right
                        // side is null, so the batch is added unless its last recorderId is also
                        // null.
                        if (t[t.lastIndex].recorderId != imList?.getOrNull(imList!!.lastIndex)?.recorderId) {
                            if (t[i].channel.isNullOrEmpty()) {
                                t[i].channel = "other"
                            }
                            if (t[i].senderType == "0") {
                                cstartNum++
                            } else {
                                if (t[i].senderType == "1") {
                                    vstartNum++
                                }
                            }
                            // The counters are bumped before adapter.add, so a poll started after
                            // this one sends the new totals.
                            adapter!!.add(t[i])
                        }
                    }
                    newMsgList?.addAll(t)
                    // At the bottom, the view follows the new rows and the banner hides. When
                    // scrolled up, the banner appears while newMsgList has entries.
                    if (isSlideToBottom(imRecyclerView)) {
                        imRecyclerView.scrollToPosition(adapter!!.itemCount - 1)
                        adapter!!.notifyItemRangeChanged(imList!!.size, t.size)
                        msgNewView!!.visibility = View.INVISIBLE
                    } else {
                        if (newMsgList!!.isNotEmpty()) {
                            adapter!!.notifyItemRangeChanged(imList!!.size, newMsgList!!.size)
                            msgNewView!!.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }, getTAG())
    }

    /**
     * True when the visible extent plus the scroll offset reaches the total range, so the last
     * pixel is on screen. For example, range 2000, extent 800 and offset 1200 give 2000 >= 2000,
     * which is true, while offset 1100 gives false. A null view counts as not at the bottom.
     */
    private fun isSlideToBottom(recyclerView: RecyclerView?): Boolean {
        if (recyclerView == null) return false
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()
    }

    /**
     * Opens the context menu for a text row. A row that is not laid out gives null from
     * findViewByPosition, and then nothing opens. A row whose top is less than 100 px below the
     * list's top gets the menu with its last flag false and anchor mode 2; any other row gets true
     * and mode 1.
     */
    override fun onLongClickText(view: View?, position: Int) {
        val manager = imRecyclerView.layoutManager
        val itemView = manager!!.findViewByPosition(position)
        if (itemView == null) {
            return
        } else {
            if (itemView.y < 100) {
                chatContextMenu = ChatContextMenu(view!!.context, imList!![position], adapter, false, false)
                chatContextMenu!!.showOnAnchor(view, 2, 0)
                // Registering with false makes onReplayClick treat the quote as text.
                chatContextMenu!!.addReplyClickListener(this, false)
            } else {
                chatContextMenu = ChatContextMenu(view!!.context, imList!![position], adapter, false, true)
                chatContextMenu!!.showOnAnchor(view, 1, 0)
                chatContextMenu!!.addReplyClickListener(this, false)
            }
        }
    }

    /**
     * Uses the same placement rule as onLongClickText, but the menu is built for an image and the
     * listener is registered with true, so a reply started here quotes an image.
     */
    override fun onLongClickImage(view: View?, position: Int) {
        val manager = imRecyclerView.layoutManager
        val itemView = manager!!.findViewByPosition(position)
        if (itemView == null) {
            return
        } else {
            if (itemView.y < 100) {
                chatContextMenu = ChatContextMenu(view!!.context, imList!![position], adapter, true, false)
                chatContextMenu!!.showOnAnchor(view, 2, 0)
                chatContextMenu!!.addReplyClickListener(this, true)
            } else {
                chatContextMenu = ChatContextMenu(view!!.context, imList!![position], adapter, true, true)
                chatContextMenu!!.showOnAnchor(view, 1, 0)
                chatContextMenu!!.addReplyClickListener(this, true)
            }
        }
    }

    /**
     * Hands the record's message to BigImageActivity as the image to show, starting it from the
     * application context.
     */
    override fun onImageClick(view: View?, position: Int) {
        imList?.get(position)?.let {
            BigImageActivity.skipTo(MyApplication.app, it.message)
        }
    }

    /**
     * Only rows of type EVENT_RECORD_REVOKE react. Their message text is put back into the input
     * with the cursor at its end, and the keyboard is shown.
     */
    override fun onClickText(view: View?, position: Int) {
        val item = imList?.get(position)
        if (item!!.type == "EVENT_RECORD_REVOKE") {
            Keyboard.show(activity)
            val content = (imList?.get(position)?.message).toString()
            editText?.setText(content)
            editText?.setSelection(content.length)
        }
    }

    override fun onHeaderClick(position: Int) {
    }

    /**
     * Replaces the system clipboard's primary clip with content as plain text under the label
     * "Label".
     */
    private fun copyContentToClipboard(content: String, context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var clip = ClipData.newPlainText("Label", content)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Called by ChatContextMenu when reply is chosen. It shows the keyboard and reply bar and
     * saves the quote in SpUtil, where the send button reads it. For example, an image from
     * senderType "0" ends with isReplyType "2" and isReplyName "0". REPLY_URL gets the record's
     * message whether it is text or an image.
     */
    override fun onReplayClick(imBean: IMBean?, isImg: Boolean) {
        val inputMethodManager: InputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
        replyAll!!.visibility = View.VISIBLE
        if (imBean!!.senderType == "1") {
            isReplyType = "1"
            isReplyName = "1"
            replyType!!.setText("回复访客：")
            replyContent!!.setText(imBean!!.message)
        } else {
            isReplyType = "1"
            isReplyName = "0"
            replyType!!.setText("回复客服：")
            replyContent!!.setText(imBean!!.message)
        }
        // An image reply replaces the type set above but keeps the sender-based isReplyName.
        if (isImg) {
            isReplyType = "2"
            replyContent!!.setText("图片")
        }
        chatContextMenu!!.dismiss()
        SpUtil.putBoolean(Constant.REPLY_KEY, true)
        SpUtil.putString(Constant.REPLY_ID, imBean!!.recorderId)
        SpUtil.putString(Constant.REPLY_URL, imBean.message)

    }

    override fun onLongClickLink(view: View?, position: Int) {
    }

    override fun getLayoutId() = R.layout.fragment_im_chat
    override fun getTAG() = TAG

    companion object {
        private const val TAG = "IMChatFragment"
    }
}
