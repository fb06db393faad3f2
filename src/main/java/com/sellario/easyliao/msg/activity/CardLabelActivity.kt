/*
 * Lists the current company's contact labels and opens the contacts of a label when it is tapped.
 * initView sets up the title bar and a linear list with pull-to-refresh turned off. initData then
 * fetches the labels once through MsgApi.getLabel and NetHelper. A non-empty result gets a
 * CardLabelAdapter that reports taps back to this activity, and onClick passes the tapped
 * LabelBean to CardLabelListActivity.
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
import com.sellario.easyliao.msg.adapter.CardLabelAdapter
import com.sellario.easyliao.msg.model.LabelBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.recycle.BaseRefreshLayout

import io.reactivex.Observable

import java.util.ArrayList

class CardLabelActivity:BaseActivity(),CardLabelAdapter.OnclickListen{

    private var moreBase :BaseRefreshLayout?=null

    private var labelLists = ArrayList<LabelBean>()

    private var adapter : CardLabelAdapter?=null

    override fun initView() {
        init()
        moreBase = findViewById(R.id.base_refresh_label)
        // Refresh is turned off because the list is loaded only once, from initData.
        moreBase!!.setEnableRefresh(false)
        val manager = LinearLayoutManager(this)
        val list = findViewById<RecyclerView>(R.id.label_list)
        list.layoutManager = manager
    }

    private fun init() {
        findViewById<TitleBar>(R.id.label_card_title).setTitle("标签")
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
        // When no company id is stored, observable stays null and is passed to NetHelper.startNet
        // as it is.
        var observable : Observable<BaseEntity<List<LabelBean>>>?=null
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        if (companyId != null) {
            val msgApi  =  ApiHelper.getApi(MsgApi::class.java)!!
            observable = msgApi.getLabel(companyId)
        }
        NetHelper.startNet(observable,object:NetCallback<List<LabelBean>>(){
            // Every HttpError is reported with the same network-check toast.
            override fun onFailure(error: HttpError) {
                MyToast.showText("请您检查当前的网络是否正常")
            }

            override fun onSuccess(t: List<LabelBean>?) {
                // A null or empty result leaves the list without an adapter and shows no message.
                if (t!=null&&t.isNotEmpty()){
                    adapter = CardLabelAdapter(this@CardLabelActivity,t)
                    findViewById<RecyclerView>(R.id.label_list).adapter = adapter
                    // This activity is the adapter's click listener, so taps on a row arrive in
                    // onClick below.
                    adapter!!.setOnClickListen(this@CardLabelActivity)
                    adapter!!.notifyDataSetChanged()
                }
            }

        },TAG)
    }

    /**
     * Only the bean is used; the position is ignored.
     */
    override fun onClick(positionInt: Int, bean: LabelBean) {
        CardLabelListActivity.skipTo(this, bean)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_label_card
    }

    override fun getTAG(): String {
        return TAG
    }

    companion object {
        /**
         * The same tag is returned by getTAG and passed to NetHelper.startNet with each request.
         */
        private const val TAG = "CardLabelActivity"

        fun skipTo(activity: Activity) {
            val intent = Intent(activity, CardLabelActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
