/*
 * Shows a paged list of message reminders for the stored company and user, loaded into a shared
 * list that MessageAdapter renders. The refresh layout drives loading: onRefresh resets to page 1
 * and replaces the list, while onLoadMore advances the page and appends. Both keep load-more
 * enabled only while a page comes back full. Tapping an item marks it read on the server, updates
 * its row once that succeeds, and opens a web detail page. The all-read button and re-showing the
 * fragment both reload the list and call the hosting activity's allRead.
 */
package com.sellario.easyliao.msg.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.ConfigUtil
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.msg.activity.AllMsgActivity
import com.sellario.easyliao.msg.adapter.MessageAdapter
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
import com.sellario.easyliao.view.webview.WebViewCommonActivity

import java.util.Objects

class MsgFragment : BaseFragment(), OnRefreshLoadMoreListener, MessageAdapter.OnclickListen {
	/**
	 * Last page requested. onRefresh sets it to 1 and onLoadMore advances it, so it tracks how
	 * many pages the list holds.
	 */
	private var pageNum = 1
	/**
	 * Sent with every list request; a reply of exactly this many items is what keeps load-more
	 * enabled.
	 */
	private val pageSize = 20
	private lateinit var allRead: ImageView
	private var adapter: MessageAdapter? = null
	private lateinit var baseRefresh: BaseRefreshLayout
	private lateinit var recyclerView: RecyclerView
	/**
	 * Created in createView and changed in place by the network callbacks, which then notify the
	 * adapter about the rows they touched.
	 */
	private var list:ArrayList<MsgBean>?= null
	private lateinit var titleBar: TitleBar

	override fun getLayoutId(): Int {
		return R.layout.fragment_home_msg
	}

	override fun getTAG(): String {
		return TAG
	}

	/**
	 * A member rather than a companion function, so calling it needs an existing instance.
	 */
	fun instance(): MsgFragment {
		return MsgFragment()
	}

	override fun createView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		parentView: View,
		savedInstanceState: Bundle?
	) {
		// Must exist before the adapter is built, because the adapter receives it.
		list = arrayListOf()
		allRead = parentView.findViewById(R.id.tv_all_read)
		allRead.setOnClickListener {
			allRead()
		}
		titleBar = parentView.findViewById(R.id.msg_titleBar)
		titleBar.setTitleContent("CRM提醒")

		baseRefresh = parentView.findViewById(R.id.base_refresh)
		baseRefresh.setOnRefreshLoadMoreListener(this)

		recyclerView = parentView.findViewById(R.id.recyclerView)
		recyclerView.setLayoutManager(
			MyLinearLayoutManager(
				activity!!
			)
		)
		// Requires the fragment to be attached, since activity is forced non-null.
		adapter = MessageAdapter(activity!!, list)
		adapter!!.setOnClickListen(this)
		recyclerView.setAdapter(adapter)
		// Starts a refresh without a user pull, which runs onRefresh for the first page.
		baseRefresh.autoRefresh(150)
		baseRefresh.setEnableScrollContentWhenLoaded(true)

	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// Pad the top bar by the status bar height
		val layoutParams: ViewGroup.LayoutParams =
			requireView().findViewById<TextView>(
				R.id.tv_bar
			).layoutParams
		layoutParams.height = DensityUtil.getStatusBarHeight()
		requireView().findViewById<TextView>(R.id.tv_bar).layoutParams = layoutParams
	}

	override fun initData(savedInstanceState: Bundle?) {

	}

	//全部已读
	private fun allRead() {
		val body = JsonObject()
		body.addProperty("msgType", "1")
		NetHelper.startNet(ApiHelper.getApi(MsgApi::class.java)!!.allRead(
			SpUtil.getString(Constant.COMPANY_ID)!!,
			body
		), object : NetCallback<Objects>() {
			override fun onSuccess(t: Objects?) {
				// Reloads from page 1 so every row's status comes from the server, then lets the
				// host activity update its own state.
				baseRefresh.autoRefresh(150)
				(activity as AllMsgActivity).allRead()
			}

			override fun onFailure(error: HttpError) {
				error.message?.let { MyToast.showText(it) }
			}
		}, getTAG())
	}

	//单个设为已读
	private fun becomeRead(position: Int,bean:MsgBean) {
		val body = JsonObject()
		// The id is sent as a string.
		body.addProperty("messageId", bean.messageId.toString())
		NetHelper.startNet(ApiHelper.getApi(MsgApi::class.java)!!.oneRead(
			SpUtil.getString(Constant.COMPANY_ID)!!,
			body
		), object : NetCallback<Objects>() {
			override fun onSuccess(t: Objects?) {
				// A refresh between the tap and this reply can shrink the list. For example,
				// tapping row 25 and then refreshing to 20 items skips the update instead of
				// indexing past the end.
				if (list != null && position < list!!.size){
					list!![position].status = "read"
					// Rebinds only this row, with a payload, rather than the whole list.
					adapter!!.notifyItemChanged(position,0)
				}
			}

			override fun onFailure(error: HttpError) {
				error.message?.let { MyToast.showText(it) }
			}
		}, getTAG())
	}


	fun onTabReselected() {
	}


	override fun onHiddenChanged(hidden: Boolean) {
		super.onHiddenChanged(hidden)
		// Acts only when the fragment becomes visible, not when it is hidden.
		if (!hidden) {
			baseRefresh.autoRefresh(150)
			(activity as AllMsgActivity).allRead()
		}
	}


	override fun onLoadMore(refreshLayout: RefreshLayout) {
		// Bumped before the request so the call asks for the next page; with 40 items already
		// loaded, page 3 is fetched. A failed request puts it back, so the retry asks again.
		pageNum++
		val page = pageNum
		NetHelper.startNet(
			ApiHelper.getApi(MsgApi::class.java)!!.getMessageList(
				SpUtil.getString(Constant.COMPANY_ID)!!,
				this.pageNum,
				this.pageSize,
				SpUtil.getString(Constant.USER_ID)!!,
				"1",
				"1"
			), object : NetCallback<List<MsgBean>>() {
				override fun onSuccess(t: List<MsgBean>?) {
					if (t != null && t.isNotEmpty()) {
						requireView().findViewById<TextView>(
							R.id.tv1
						).visibility = View.GONE
						requireView().findViewById<ImageView>(
							R.id.img
						).visibility = View.GONE
						// Read before addAll so the inserted range starts after the old rows. With
						// 20 shown and 20 returned, rows 20 to 39 are reported.
						val itemCount = adapter!!.itemCount
						list!!.addAll(t)
						adapter!!.notifyItemRangeInserted(itemCount, t.size)
					} else if (t.isNullOrEmpty() && list!!.isEmpty()) {
						requireView().findViewById<TextView>(
							R.id.tv1
						).visibility = View.VISIBLE
						requireView().findViewById<ImageView>(
							R.id.img
						).visibility = View.VISIBLE
					}
					baseRefresh.finishLoadMore()
					// A null reply gives false. A 20-item page keeps loading enabled, while 13
					// items ends it.
					baseRefresh.setEnableLoadMore(t?.size == pageSize)
				}

				override fun onFailure(error: HttpError) {
					// Restores from the captured value rather than decrementing, so the next
					// attempt asks for the same page again.
					pageNum = page - 1
					error.message?.let { MyToast.showText(it) }
					baseRefresh.finishLoadMore()
				}
			}, getTAG()
		)
	}


	override fun onRefresh(refreshLayout: RefreshLayout) {
		pageNum = 1
		NetHelper.startNet(
			ApiHelper.getApi(MsgApi::class.java)!!.getMessageList(
				SpUtil.getString(Constant.COMPANY_ID)!!,
				this.pageNum,
				this.pageSize,
				SpUtil.getString(Constant.USER_ID)!!,
				"1",
				"1"
			), object : NetCallback<List<MsgBean>>() {
				override fun onSuccess(t: List<MsgBean>?) {
					// Cleared before adding, so a refresh replaces rather than extends the list.
					list!!.clear()
					if (t != null && t.isNotEmpty()) {
						requireView().findViewById<TextView>(
							R.id.tv1
						).visibility = View.GONE
						requireView().findViewById<ImageView>(
							R.id.img
						).visibility = View.GONE
						val itemCount = adapter!!.itemCount
						list!!.addAll(t)
						adapter!!.notifyItemRangeInserted(itemCount, t.size)
					}else if (t.isNullOrEmpty()) {
						requireView().findViewById<TextView>(
							R.id.tv1
						).visibility = View.VISIBLE
						requireView().findViewById<ImageView>(
							R.id.img
						).visibility = View.VISIBLE
					}
					// A full rebind after the clear, since the removed rows were never reported
					// one by one.
					adapter!!.notifyDataSetChanged()
					baseRefresh.finishRefresh()
					baseRefresh.setEnableLoadMore(t?.size == pageSize)
				}

				override fun onFailure(error: HttpError) {
					baseRefresh.finishRefresh()
					// A stored 401 marker leads to removing the saved token and the marker, then
					// sending the app to MainActivity. Other failures only end the refresh, with
					// no toast.
					if (SpUtil.getInt(Constant.TOKEN_401) == 401) {
						SpUtil.getSpEditor().remove(Constant.USER_REQUESTER_TOKEN).remove(
							Constant.TOKEN_401).apply()
						MainActivity.skipTo(MyApplication.app)
					}

				}
			}, getTAG()
		)
	}

	override fun onClick(position: Int,bean:MsgBean) {
		// The read request is not awaited; navigation happens right away.
		becomeRead(position,bean)
		// Only dataType "customer" opens a customer detail. Any other value, null included, opens
		// a clue detail.
		if (bean.dataType == "customer"){
			// The saved token goes in the query string and the detail route after the #, with
			// dataId as the id.
			WebViewCommonActivity.skipTo(
				activity,
				ConfigUtil.getBaseUrl() + "webcall-app/app/view/?token=" + SpUtil.getString(Constant.USER_REQUESTER_TOKEN) + "#/detail?type=customer&id=${bean.dataId}&tag=APP"
			)
		}else{
			WebViewCommonActivity.skipTo(
				activity,
				ConfigUtil.getBaseUrl() + "webcall-app/app/view/?token=" + SpUtil.getString(Constant.USER_REQUESTER_TOKEN) + "#/detail?type=clue&id=${bean.dataId}&tag=APP"
			)
		}
	}
	companion object {
		private const val TAG = "MsgFragment"
	}

}
