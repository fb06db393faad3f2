/*
 * Lists the past conversations with one visitor. A Contact passed under "CONTACT" supplies the
 * visitorstaticid, which getChatList sends to MsgApi together with the saved company id. Each
 * returned LabelBean becomes a row in a ChatHistoryListAdapter. This activity is registered as
 * that adapter's listener and opens ChatHistoryActivity for the tapped row, after copying the
 * contact's name onto the row's bean. initView must have read contact before initData runs, or no
 * request is made.
 */
package com.sellario.easyliao.msg.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.hjq.bar.TitleBar
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.msg.adapter.ChatHistoryListAdapter
import com.sellario.easyliao.msg.model.LabelBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.contact.search.Contact
import com.sellario.easyliao.view.recycle.BaseRefreshLayout

import io.reactivex.Observable

class ChatHistoryListActivity :BaseActivity(),ChatHistoryListAdapter.OnclickListen{
    override fun onClick(positionInt: Int, bean: LabelBean) {
        // Writing the contact's name into bean makes ChatHistoryActivity show it as its title; a
        // null contact gives a null name.
        bean.name = contact?.name
        ChatHistoryActivity.skipTo(this,bean)
    }
    private var adapter:ChatHistoryListAdapter ?=null
    private var labelLists:ArrayList<LabelBean> = ArrayList()
    private var label:LabelBean ? = null
    /**
     * Pull-to-refresh on this layout is switched off in initView, so the list is loaded only once,
     * from initData.
     */
    private var moreBase:BaseRefreshLayout ? = null
    private var contact:Contact ? = null

    companion object{
        private const val TAG = "ChatHistoryListActivity"
        /**
         * Without a Contact, contact stays null and initData makes no request.
         */
        fun skipTo(activity: Activity) {
            var intent =  Intent(activity, ChatHistoryListActivity::class.java)
            activity.startActivity(intent)
        }
        fun skipTo(activity: Activity, contact: Contact) {
            var intent =  Intent(activity, ChatHistoryListActivity::class.java)
            intent.putExtra("CONTACT",contact)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
       return R.layout.activity_label_card
    }

    override fun initView() {
      // The cast is to a nullable type, so a missing extra gives null. It must come before init(),
      // which checks contact.
      contact = intent.getSerializableExtra("CONTACT") as Contact?
        init()
        moreBase = findViewById<BaseRefreshLayout>(R.id.base_refresh_label)
        moreBase!!.setEnableRefresh(false)

        var linearLayoutManager = LinearLayoutManager(this)
        var recycle = findViewById<RecyclerView>(R.id.label_list)
        recycle.layoutManager = linearLayoutManager
    }
      private fun init(){
         // Only the fixed title depends on contact; the right colour and the back button's finish
         // are always applied.
         if (contact != null)
          findViewById<TitleBar>(R.id.label_card_title).title = "聊天记录"
          findViewById<TitleBar>(R.id.label_card_title).setRightColor(Color.parseColor("#3478F6"))

          findViewById<TitleBar>(R.id.label_card_title).getLeftView()?.setOnClickListener(object :View.OnClickListener{
              override fun onClick(v: View) {
                  finish()
              }
          })
      }
    override fun initData(savedInstanceState: Bundle?) {
       if (contact != null){
           getChatList(contact!!.visitorstaticid)
       }
    }

    private fun getChatList(visitorId:String){
        // When no company id is saved, the Observable stays null and is still handed to
        // NetHelper.startNet under this activity's TAG.
        var companyid = SpUtil.getString(Constant.COMPANY_ID)
         var chatHistoryList :Observable<BaseEntity<List<LabelBean>>>? = null
         if (companyid != null){
             chatHistoryList = ApiHelper.getApi(MsgApi::class.java)!!.getChatHistoryList(companyid,visitorId)
         }
          NetHelper.startNet(chatHistoryList,object : NetCallback<List<LabelBean>?>() {
              override fun onFailure(error: HttpError) {
                  MyToast.showText("请您检查当前的网络是否正常")
              }

              override fun onSuccess(t: List<LabelBean>?) {
                   t?.apply {
                       // The returned list itself backs the adapter. A null or empty result leaves
                       // the RecyclerView without an adapter.
                       if (isNotEmpty()){
                                 adapter = ChatHistoryListAdapter(this@ChatHistoryListActivity,this)
                                 findViewById<RecyclerView>(R.id.label_list).adapter = adapter
                                 adapter!!.setOnClickListen(this@ChatHistoryListActivity)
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
