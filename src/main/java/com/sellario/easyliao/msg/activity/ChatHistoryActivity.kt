/*
 * Shows the messages of one conversation. A caller passes a LabelBean under "LABEL"; initView
 * reads it and sets up the title bar and the list layout, and initData then uses its chatId to
 * fetch the messages from MsgApi through NetHelper. On success the messages are placed between a
 * synthetic accept event and a synthetic close event in imList, and imList backs a
 * ChatHistoryAdapter. The activity listens to that adapter: tapped text is copied to the clipboard
 * and tapped images open full-size. labelBean must be set by initView before initData runs, or no
 * request is made.
 */
package com.sellario.easyliao.msg.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View

import com.hjq.bar.TitleBar
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.msg.adapter.ChatHistoryAdapter
import com.sellario.easyliao.msg.model.IMChatHistory
import com.sellario.easyliao.msg.model.LabelBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast

import io.reactivex.Observable

class ChatHistoryActivity :BaseActivity(),ChatHistoryAdapter.OnclickListen{
    override fun onClick(positionInt: Int, bean: IMChatHistory) {
    }

    /**
     * Adapter positions index imList directly because the adapter was built over that same list,
     * so index 0 is the synthetic accept event and the first fetched message is at index 1.
     */
    override fun onImageClick(view: View?, position: Int) {
        if (imList != null){
             var chatHistory = imList!![position]
            if (chatHistory != null)
              // The entry's message field is used as the image reference for BigImageActivity,
              // which is launched from the application context.
              BigImageActivity.skipTo(MyApplication.app,chatHistory.message)
        }
    }

    override fun onClickText(view: View?, position: Int) {
     if (imList != null){
         var chatHistory = imList!![position]
         if (chatHistory != null)
             copyContentToClipboard(chatHistory.message,this)
     }
        MyToast.showText("文本已复制")
    }

    /**
     * Replaces the system clipboard's primary clip with a plain-text clip holding content.
     */
    private fun copyContentToClipboard(content: String?, context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.primaryClip = ClipData.newPlainText("Label", content)
    }

    override fun onHeaderClick(position: Int) {
    }

    override fun onLongClickText(view: View?, position: Int) {
    }

    override fun onLongClickImage(view: View?, position: Int) {
    }

    override fun onLongClickLink(view: View?, position: Int) {
    }

    private var adapter:ChatHistoryAdapter ?=null
    private var labelBean:LabelBean  ?= null
    /**
     * Holds acceptEvent, then the fetched messages, then closeEvent, in that order. Each
     * successful response appends to this list rather than replacing it.
     */
    private var imList:ArrayList<IMChatHistory>? = ArrayList()
    /**
     * acceptEvent and closeEvent are synthetic entries that mark the start and end of the
     * conversation. They are filled from the first and the last fetched message.
     */
    private var acceptEvent:IMChatHistory ? = IMChatHistory()
    private var closeEvent:IMChatHistory? = IMChatHistory()

    companion object{
        private const val TAG = "ChatHistoryActivity"
        // Without a label no "LABEL" extra is sent, so labelBean stays null, no title is set and
        // initData makes no request.
        fun skipTo(activity: Activity) {
            var intent =  Intent(activity, ChatHistoryActivity::class.java)
            activity.startActivity(intent)
        }
        fun skipTo(activity: Activity, labelBean: LabelBean) {
            var intent =  Intent(activity, ChatHistoryActivity::class.java)
            // The LabelBean travels as a Serializable extra under the same key that initView reads
            // back.
            intent.putExtra("LABEL",labelBean)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
       return R.layout.activity_chat_history
    }

    override fun initView() {
      // The cast is to a nullable type, so a missing extra yields null instead of throwing. This
      // must run before init(), which reads the name.
      labelBean = intent.getSerializableExtra("LABEL") as LabelBean?
        init()
        var linearLayoutManager = LinearLayoutManager(this)
         var recycle = findViewById<RecyclerView>(R.id.chat_history_list)
        recycle.layoutManager = linearLayoutManager
    }
    private fun init(){
       // Only the title assignment depends on labelBean; the right colour and the back button's
       // finish are set in every case.
       if (labelBean != null)
        findViewById<TitleBar>(R.id.history_title_bar).title = labelBean!!.name
        findViewById<TitleBar>(R.id.history_title_bar).setRightColor(Color.parseColor("#3478F6"))

        findViewById<TitleBar>(R.id.history_title_bar).getLeftView()?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
      // A null labelBean or chatId skips the request, and the list stays empty.
      labelBean?.chatId?.let {
        getChatDetail(it)
      }
    }
    private fun getChatDetail(visitorId:String){
        // When no company id is saved, the Observable stays null and is still passed to
        // NetHelper.startNet.
        var companyid = SpUtil.getString(Constant.COMPANY_ID)
        var chatHistoryDetail :Observable<BaseEntity<List<IMChatHistory>>>? = null
        if (companyid != null){
          chatHistoryDetail = ApiHelper.getApi(MsgApi::class.java)!!.getChatHistoryDetail(companyid,visitorId)
        }
        NetHelper.startNet(chatHistoryDetail,object : NetCallback<List<IMChatHistory>?>() {
            override fun onFailure(error: HttpError) {
                MyToast.showText("请您检查当前的网络是否正常")
            }

            override fun onSuccess(t: List<IMChatHistory>?) {
               t?.apply {
                  // A null or empty result adds nothing and attaches no adapter.
                  if (isNotEmpty()){
                      // Example: for messages m0..m2, the accept event takes invite_mode and
                      // createtime from m0. The close event takes close_type and endtime from m2.
                      // With a single message, both events copy from that one message.
                      acceptEvent?.apply {
                          type = "EVENT_ACCEPT"
                      }
                      acceptEvent?.apply {
                          sender_type = "2"
                      }
                      acceptEvent?.apply {
                          invite_mode = t[0].invite_mode
                      }
                      acceptEvent?.apply {
                          createtime = t[0].createtime
                      }

                      Log.e("时间",""+t[0].createtime+"类型"+t[0].invite_mode)
                      closeEvent?.apply {
                          type = "EVENT_CLOSE"
                      }
                      closeEvent?.apply {
                          sender_type = "2"
                      }
                      closeEvent?.apply {
                          close_type = t[lastIndex].close_type
                      }
                      closeEvent?.apply {
                          endtime = t[lastIndex].endtime
                      }
                      // Order matters: accept event, then all messages, then close event. Three
                      // messages give a five-item list with the close event at index 4.
                      acceptEvent?.let { imList!!.add(it) }
                      imList!!.addAll(this)
                      closeEvent?.let { imList!!.add(it) }
                      // A new adapter is created and attached on each successful response.
                      adapter = ChatHistoryAdapter(this@ChatHistoryActivity,imList)
                      findViewById<RecyclerView>(R.id.chat_history_list).adapter = adapter
                      adapter!!.setOnClickListen(this@ChatHistoryActivity)
                      adapter!!.notifyDataSetChanged()
                  }
                }
            }
        },TAG)
    }

    override fun getTAG(): String {
      return TAG
    }

}
