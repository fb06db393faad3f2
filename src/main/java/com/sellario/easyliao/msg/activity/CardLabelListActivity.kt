/*
 * Shows the contacts carrying one label, which is passed in the Serializable "LABEL" extra.
 * initView reads the label first, then sets the title bar to the label's name and prepares a
 * linear list with refresh off. initData requests the contacts through MsgApi.getCardList, using
 * the stored company id, an empty string and the label id as text. A non-empty result fills a
 * CardLabelListAdapter, and tapping a contact opens IMCardActivity with that Contact and true.
 */
package com.sellario.easyliao.msg.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.google.gson.JsonObject
import com.hjq.bar.TitleBar
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.msg.adapter.CardLabelListAdapter
import com.sellario.easyliao.msg.model.LabelBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.contact.search.Contact
import com.sellario.easyliao.view.recycle.BaseRefreshLayout

import io.reactivex.Observable

import java.util.ArrayList

class CardLabelListActivity:BaseActivity(),CardLabelListAdapter.OnclickListen{

    private var moreBase :BaseRefreshLayout?=null

    private var labelLists = ArrayList<LabelBean>()

    private var adapter : CardLabelListAdapter?=null

    private var label :LabelBean? = null

    override fun initView() {
        // This must run before init(), which reads label for the title. If the extra is missing,
        // label is null, the title keeps its layout value and the request is sent with the id text
        // "null".
        label = intent.getSerializableExtra("LABEL") as LabelBean?
        init()
        moreBase = findViewById(R.id.base_refresh_label)
        moreBase!!.setEnableRefresh(false)
        val manager = LinearLayoutManager(this)
        val list = findViewById<RecyclerView>(R.id.label_list)
        list.layoutManager = manager
    }

    private fun init() {
        // The null check guards the !! on the next line.
        if (label!=null){
            findViewById<TitleBar>(R.id.label_card_title).setTitle(label!!.name)
        }
        findViewById<TitleBar>(R.id.label_card_title).setRightColor(Color.parseColor("#3478F6"))
        findViewById<TitleBar>(R.id.label_card_title).leftView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        getCardList()
    }

    private fun getCardList() {
        val json = JsonObject()
        json.addProperty("name","")
        json.addProperty("ntagId",label?.id)
        var observable : Observable<BaseEntity<List<Contact>>>?=null
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        if (companyId != null) {
            val msgApi  =  ApiHelper.getApi(MsgApi::class.java)!!
            // label?.id.toString() calls toString even on a null result, so a missing label or id
            // becomes the four-letter text "null" rather than an empty string. An id of 7 becomes
            // "7".
            observable = msgApi.getCardList(companyId,"",label?.id.toString())
        }
        NetHelper.startNet(observable,object:NetCallback<List<Contact>>(){
            override fun onFailure(error: HttpError) {
                MyToast.showText("请您检查当前的网络是否正常")
            }

            override fun onSuccess(t: List<Contact>?) {
                // As in CardLabelActivity, a null or empty list leaves the screen blank and shows
                // no message.
                if (t!=null&&t.isNotEmpty()){
                    adapter = CardLabelListAdapter(this@CardLabelListActivity,t)
                    findViewById<RecyclerView>(R.id.label_list).adapter = adapter
                    // The listener is set on the new adapter each time a result arrives, so taps
                    // always reach onClick below.
                    adapter!!.setOnClickListen(this@CardLabelListActivity)
                    adapter!!.notifyDataSetChanged()
                }
            }

        },TAG)
    }

    /**
     * The contact is passed on as it is, together with the flag true.
     */
    override fun onClick(positionInt: Int, bean: Contact) {
        IMCardActivity.skipTo(this, bean, true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_label_card
    }

    override fun getTAG(): String {
        return TAG
    }

    companion object {
        private const val TAG = "CardLabelListActivity"

        /**
         * This starter sends no "LABEL" extra, so the screen runs with a null label as described
         * in initView.
         */
        fun skipTo(activity: Activity) {
            val intent = Intent(activity, CardLabelListActivity::class.java)
            activity.startActivity(intent)
        }
        fun skipTo(activity: Activity,label :LabelBean) {
            val intent = Intent(activity, CardLabelListActivity::class.java)
            // The label is read back with getSerializableExtra, so it must travel in the intent as
            // a Serializable.
            intent.putExtra("LABEL",label)
            activity.startActivity(intent)
        }
    }
}
