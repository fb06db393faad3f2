/*
 * Lists the company's FriendlyBean entries fetched through MsgApi and passes the user's choice on
 * through SpUtil, not a result Intent. initView sets up the title bar, a non-refreshable
 * BaseRefreshLayout and a divided vertical list, then starts the request. The success callback
 * builds a VisitorFriendlyAdapter and registers this activity as its click listener. Tapping a row
 * stores realName under nickName and userId under friendlyUserId. The right title action clears
 * both keys. Either path then finishes the activity.
 */
package com.sellario.easyliao.visitor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.hjq.bar.TitleBar
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.recycle.BaseRefreshLayout
import com.sellario.easyliao.visitor.adapter.VisitorFriendlyAdapter
import com.sellario.easyliao.visitor.model.FriendlyBean
import io.reactivex.Observable

class IMVisitorDeptActivity : BaseActivity(), VisitorFriendlyAdapter.OnclickListen {

    /**
     * Null until the first non-null success response, then the list the adapter shows.
     */
    private var friendlyBeans: List<FriendlyBean>? = null
    private var adapter: VisitorFriendlyAdapter? = null
    private var moreBase: BaseRefreshLayout? = null
    override fun initView() {
        init()
        moreBase = findViewById(R.id.base_refresh_dept)
        // Pull-to-refresh is off, so nothing on this screen asks for the list again after loading.
        moreBase!!.setEnableRefresh(false)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.friendly_list)
            .layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.list_divider))
        findViewById<RecyclerView>(R.id.friendly_list).addItemDecoration(dividerItemDecoration)
        getConsultantData()
    }

    private fun init() {
        findViewById<TitleBar>(R.id.consultant_title).title = "友好对象访客监控"
        findViewById<TitleBar>(R.id.consultant_title).setRightTitle("重置")
        findViewById<TitleBar>(R.id.consultant_title).setRightColor(Color.parseColor("#3478F6"))
        findViewById<TitleBar>(R.id.consultant_title).leftView?.setOnClickListener {
            finish()
        }
        // Reset stores empty values under the same two keys that onClick writes, which drops any
        // earlier choice before the screen closes.
        findViewById<TitleBar>(R.id.consultant_title).rightView.setOnClickListener {
            SpUtil.putString("nickName", "")
            SpUtil.putString("friendlyUserId", "")
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        getConsultantData()
    }

    private fun getConsultantData() {
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        var friendly: Observable<BaseEntity<List<FriendlyBean>>>? = null
        // The observable is built only when a company id is stored; otherwise NetHelper gets null.
        if (companyId != null) {
            friendly = ApiHelper.getApi(MsgApi::class.java)!!.getFriendly(companyId)
        }
        NetHelper.startNet(friendly, object : NetCallback<List<FriendlyBean>>(){
            override fun onFailure(httpError: HttpError) {
                MyToast.showText("请您检查当前的网络是否正常")
            }

            override fun onSuccess(data: List<FriendlyBean>?) {
                // A null payload leaves the list as it was. A non-null one, even an empty list,
                // replaces the adapter entirely.
                if (data != null) {
                    this@IMVisitorDeptActivity.friendlyBeans = data
                    adapter = VisitorFriendlyAdapter(baseContext, friendlyBeans)
                    adapter!!.setOnClickListen(this@IMVisitorDeptActivity)
                    findViewById<RecyclerView>(R.id.friendly_list).adapter = adapter
                    adapter!!.notifyDataSetChanged()
                }
            }
        }, TAG)

    }

    /**
     * The chosen bean's realName and userId overwrite the keys that the reset action clears.
     */
    override fun onClick(positionInt: Int, bean: FriendlyBean) {
        SpUtil.putString("nickName", bean.realName)
        SpUtil.putString("friendlyUserId", bean.userId)
        finish()
    }

    override fun getLayoutId() = R.layout.activity_im_visitor_dept
    override fun getTAG() = TAG

    companion object {
        private const val TAG = "IMVisitorDeptActivity"

        /**
         * Starts with no extras or request code; the selection comes back only through the SpUtil
         * keys.
         */
        fun skipTo(activity: Activity) {
            val intent = Intent(activity, IMVisitorDeptActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
