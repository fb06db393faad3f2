/*
 * Lets the user pick which CRM dashboard charts are shown. Each page of charts from CrmApi is
 * split by its select flag into a selected list (listDelete, shown by DeleteChartAdapter) and an
 * available list (listAdd, shown by AddChartAdapter). Taps move a bean from one list to the other,
 * with at most three selected. Commit sends the ids of the selected charts and closes the screen
 * once the server accepts them. The first page is fetched after layout, and load-more fetches the
 * following pages using pageNum.
 */
package com.sellario.easyliao.crm.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.crm.adapter.AddChartAdapter
import com.sellario.easyliao.crm.adapter.DeleteChartAdapter
import com.sellario.easyliao.crm.model.EditChartBean
import com.sellario.easyliao.http.apis.CrmApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.my.model.UserBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.recycle.BaseRefreshLayout
import com.sellario.easyliao.view.recycle.apis.OnLoadMoreListener
import com.sellario.easyliao.view.recycle.apis.RefreshLayout

import kotlinx.android.synthetic.main.activity_edit_crm_chart.*

import java.util.Objects

class EditCRMChartActivity : BaseActivity(), DeleteChartAdapter.OnclickListen, AddChartAdapter.OnclickListen, OnLoadMoreListener {
    private lateinit var selectList: RecyclerView
    private lateinit var addList: RecyclerView
    /**
     * Charts currently chosen; tapping one in this list removes it, hence the delete adapter. Its
     * order is the order the ids are submitted in.
     */
    private var listDelete: ArrayList<EditChartBean>? = null
    /**
     * Charts not chosen, which can be tapped to add them to the selection.
     */
    private var listAdd: ArrayList<EditChartBean>? = null
    private lateinit var addChartAdapter: AddChartAdapter
    private lateinit var deleteAdapter: DeleteChartAdapter
    /**
     * Ids sent by commitChartId, refilled from listDelete on each commit.
     */
    private var commitList: ArrayList<Int>? = null
    private lateinit var baseRefresh: BaseRefreshLayout
    /**
     * Index of the last page requested. The first fetch asks for page "0" and load-more increments
     * before asking, so later requests ask for 1, 2 and so on.
     */
    private var pageNum: Int = 0

    override fun getTAG(): String {
        return TAG
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_crm_chart
    }

    companion object {
        private const val TAG = "EditCRMChartActivity"
        fun skipTo(activity: Activity, data: UserBean) {
            val intent = Intent(activity, EditCRMChartActivity::class.java)
            intent.putExtra("DATA", data)
            activity.startActivity(intent)
        }

        fun skipTo(activity: Activity) {
            val intent = Intent(activity, EditCRMChartActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * The lists are created before the adapters because each adapter is built on these same
     * instances, and later add/remove calls followed by notifyDataSetChanged rely on that.
     */
    override fun initView() {
        listAdd = ArrayList()
        listDelete = ArrayList()
        commitList = ArrayList()

        // Posting defers the first fetch until initView has returned, so both lateinit adapters
        // are assigned before onSuccess notifies them.
        chart_titleBar.post {
            run {
                getList()
            }
        }
        addList = findViewById(R.id.chart_list_add)

        baseRefresh = findViewById(R.id.base_refresh_all)!!
        // Only load-more is offered; pull-to-refresh stays off.
        baseRefresh.setEnableRefresh(false)
        baseRefresh.setOnLoadMoreListener(this)
        selectList = findViewById(R.id.chart_list_delete)
        selectList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        addList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        chart_titleBar.title = "自定义看板"
        chart_titleBar.leftView.setOnClickListener { finish() }
        addChartAdapter = AddChartAdapter(this, listAdd)
        deleteAdapter = DeleteChartAdapter(this, listDelete)
        deleteAdapter.setOnClickListen(this)
        addChartAdapter.setOnClickListen(this)

        tv_commit.setOnClickListener { commitChartId() }
        selectList.adapter = deleteAdapter
        addList.adapter = addChartAdapter
    }

    private fun getList() {
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        val baseEntityObservable = if (companyId != null) ApiHelper.getApi(CrmApi::class.java)!!.getEditChartList(companyId, "0", "20") else null
        NetHelper.startNet(baseEntityObservable, object : NetCallback<List<EditChartBean>>() {
            override fun onSuccess(t: List<EditChartBean>?) {
                if (t != null) {
                    for (i in t.indices) {
                        if (t[i].select!!) {
                            listDelete?.add(t[i])
                        } else {
                            listAdd?.add(t[i])
                        }
                    }
                    deleteAdapter.notifyDataSetChanged()
                    addChartAdapter.notifyDataSetChanged()
                }
            }

            override fun onFailure(error: HttpError) {
                MyToast.showText("请您检查当前的网络是否正常")
            }
        }, getTAG())
    }

    private fun commitChartId() {
        // Rebuild the id list from the current selection on every commit
        commitList?.clear()
        // Beans with a null id are skipped, so three selected charts with one null id send two
        // ids.
        for (i in 0 until listDelete?.size!!) {
            if (listDelete!![i].id != null) commitList?.add(listDelete!![i].id!!)
        }
        val baseEntityObservable = commitList?.let { list ->
            val companyId = SpUtil.getString(Constant.COMPANY_ID)
            if (companyId != null) ApiHelper.getApi(CrmApi::class.java)!!.commitEditChart(companyId, list) else null
        }
        NetHelper.startNet(baseEntityObservable, object : NetCallback<Objects>() {
            override fun onSuccess(t: Objects?) {
                // The screen closes only after the server accepts the ids; on failure the user
                // stays here and can retry.
                finish()
            }

            override fun onFailure(error: HttpError) {
                MyToast.showText("请您检查当前的网络是否正常")
            }
        }, getTAG())
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun onAddClick(positionInt: Int, bean: EditChartBean) {
        // The selection is capped at three. When three are already chosen, the tap only shows a
        // toast and both lists stay unchanged.
        if (listDelete!!.size == 3) {
            MyToast.showText("最多可选3个看板")
        } else {
            // The bean is moved as an object; remove finds it by equals, so the position argument
            // is not used.
            listDelete!!.add(bean)
            listAdd!!.remove(bean)
            addChartAdapter.notifyDataSetChanged()
            deleteAdapter.notifyDataSetChanged()
        }
    }

    override fun onDeleteClick(positionInt: Int, bean: EditChartBean) {
        // There is no lower limit, so every chart can be deselected and an empty id list
        // committed.
        listDelete!!.remove(bean)
        listAdd!!.add(bean)
        deleteAdapter.notifyDataSetChanged()
        addChartAdapter.notifyDataSetChanged()

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // After the first page, pageNum is 0, so the first load-more asks for page 1. If that
        // fails it drops back to 0, and the next attempt asks for page 1 again.
        pageNum++
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        val baseEntityObservable = if (companyId != null) ApiHelper.getApi(CrmApi::class.java)!!.getEditChartList(companyId, pageNum.toString(), "20") else null
        NetHelper.startNet(baseEntityObservable, object : NetCallback<List<EditChartBean>>() {
            // The page is asked for again on the next load-more.
            override fun onFailure(error: HttpError) {
                pageNum--
                MyToast.showText("请您检查当前的网络是否正常")
                // The load indicator is stopped on both failure and success so that it never stays
                // spinning.
                baseRefresh.finishLoadMore(150)
            }

            override fun onSuccess(t: List<EditChartBean>?) {
                if (t != null) {
                    for (i in t.indices) {
                        // New items are sorted into the two lists the same way as in getList and
                        // appended after the existing ones.
                        if (t[i].select!!) {
                            listDelete?.add(t[i])
                        } else {
                            listAdd?.add(t[i])
                        }
                    }
                    deleteAdapter.notifyDataSetChanged()
                    addChartAdapter.notifyDataSetChanged()
                }
                // Called even when the page body is null, which ends the load without adding
                // items.
                baseRefresh.finishLoadMore(150)
            }
        }, getTAG())
    }

}
