/*
 * Shows a CRM dashboard with shortcut links that open web pages, badge counts for clues and
 * customers, and a chart list loaded from the server. All request parameters and header labels are
 * read from SpUtil at call time, and the fragment re-reads them and repeats both requests when it
 * resumes or is shown again. createView must run first, because the network callbacks and the
 * refresh code use the views and the adapter it sets up. allNum fills the badge counts, and
 * getCRMData refills the list shared with the adapter. The collapsing header switches the toolbar
 * and title bar through the scrim callback.
 */
package com.sellario.easyliao.crm.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.umeng.analytics.MobclickAgent
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.crm.activity.ChooseDateActivity
import com.sellario.easyliao.crm.activity.ConsultantActivity
import com.sellario.easyliao.crm.activity.EditCRMChartActivity
import com.sellario.easyliao.crm.adapter.MyChartAdapter
import com.sellario.easyliao.crm.model.CRMDataBean
import com.sellario.easyliao.crm.model.UserLoginBean
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.http.apis.CrmApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.ConfigUtil
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.SmoothListView.XCollapsingToolbarLayout
import com.sellario.easyliao.view.webview.WebViewCommonActivity

/**
 * Acts as its own scrim listener, to switch the header, and as the chart adapter's click callback.
 */
open class CRMFragment : BaseFragment(), XCollapsingToolbarLayout.OnScrimsListener,
        MyChartAdapter.OnclickListen{
	private var mImmersionBar: ImmersionBar? = null
	private lateinit var myChartAdapter: MyChartAdapter
	private lateinit var recyclerView: RecyclerView
	/**
	 * The same ArrayList instance is handed to the adapter, and getCRMData only clears and refills
	 * it, so the adapter sees every change without being given a new list.
	 */
	private var list: ArrayList<CRMDataBean>? = ArrayList()
	private lateinit var nullImage: LinearLayout
	private var tvDate: TextView? = null
	private var tvEdit: TextView? = null
	private var tvConsultant: TextView? = null
	private lateinit var myScrollView: NestedScrollView
	private var mCollapsingToolbarLayout: XCollapsingToolbarLayout? = null
	private var mToolbar: Toolbar? = null
	private var titleBar: TitleBar? = null
	private var crmText: TextView? = null
	override fun getLayoutId(): Int {
		return R.layout.fragment_home_crm
	}

	override fun getTAG(): String {
		return TAG
	}

	/**
	 * Not in the companion object, so it needs an existing instance and returns a new, separate
	 * fragment.
	 */
	fun instance(): CRMFragment {
		return CRMFragment()
	}

	/**
	 * Open so that subclasses can return a different value; here it always returns true.
	 */
	protected open fun statusBarDarkFont(): Boolean {
		return true
	}
	/**
	 * Reselecting the tab refreshes only the badge counts, not the chart list.
	 */
	fun onTabReselected() {
		allNum()
	}
	@SuppressLint("Recycle")
	override fun createView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		parentView: View,
		savedInstanceState: Bundle?
	) {
		// Each shortcut reads the requester token when it is clicked, so it uses whatever token is
		// stored then; the part after the hash selects the web page's route or list type.
		parentView.findViewById<TextView>(R.id.tv_clue).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				WebViewCommonActivity.skipTo(activity, ConfigUtil.baseUrl + "webcall-app/app/view/?token=" + SpUtil.getString(Constant.USER_REQUESTER_TOKEN) + "#/list?type=clue")
			}
		})
		parentView.findViewById<TextView>(R.id.tv_client).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				WebViewCommonActivity.skipTo(activity, ConfigUtil.baseUrl + "webcall-app/app/view/?token=" + SpUtil.getString(Constant.USER_REQUESTER_TOKEN) + "#/list?type=customer")
			}
		})
		parentView.findViewById<TextView>(R.id.tv_search).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				WebViewCommonActivity.skipTo(activity, ConfigUtil.baseUrl + "webcall-app/app/view/?token=" + SpUtil.getString(Constant.USER_REQUESTER_TOKEN) + "#/search")
			}
		})
		parentView.findViewById<TextView>(R.id.tv_clue_sea).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				WebViewCommonActivity.skipTo(activity, ConfigUtil.baseUrl + "webcall-app/app/view/?token=" + SpUtil.getString(Constant.USER_REQUESTER_TOKEN) + "#/list?type=clueSeas")
			}
		})
		parentView.findViewById<TextView>(R.id.tv_client_sea).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				WebViewCommonActivity.skipTo(activity, ConfigUtil.baseUrl + "webcall-app/app/view/?token=" + SpUtil.getString(Constant.USER_REQUESTER_TOKEN) + "#/list?type=customerSeas")
			}
		})
		parentView.findViewById<TextView>(R.id.tv_pact_sea).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				WebViewCommonActivity.skipTo(activity, ConfigUtil.baseUrl + "webcall-app/app/view/?token=" + SpUtil.getString(Constant.USER_REQUESTER_TOKEN) + "#/list?type=appointment")
			}
		})
		parentView.findViewById<TextView>(R.id.tv_pact_clue).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				WebViewCommonActivity.skipTo(activity, ConfigUtil.baseUrl + "webcall-app/app/view/?token=" + SpUtil.getString(Constant.USER_REQUESTER_TOKEN) + "#/appointmentCustomer")
			}
		})
		recyclerView = parentView.findViewById(R.id.list_one)
		nullImage = parentView.findViewById(R.id.ll_default_null)
		myScrollView = parentView.findViewById(R.id.my_scroll_view)
		recyclerView.layoutManager = LinearLayoutManager(context)
		// The list is not focusable, so it does not take focus inside the NestedScrollView.
		recyclerView.setHasFixedSize(true)
		recyclerView.isFocusable = false
		mCollapsingToolbarLayout = parentView.findViewById(R.id.toolbar_layout)
		mToolbar = parentView.findViewById(R.id.toolbar)
		titleBar = parentView.findViewById(R.id.title)
		crmText = parentView.findViewById(R.id.tv_crm_title)
		tvDate = parentView.findViewById(R.id.tv_choose_date)
		// The date label is chosen in this order: stored DATE_TEXT if non-empty; otherwise
		// START_TIME followed by "..." (for example "X" becomes "X..."); otherwise the fixed
		// literal. The !! throws if SpUtil returns null.
		if (SpUtil.getString(Constant.DATE_TEXT)!!.isNotEmpty()) {
			tvDate!!.text = SpUtil.getString(Constant.DATE_TEXT)
		} else {
			if (SpUtil.getString(Constant.START_TIME)!!.isNotEmpty()) {
				tvDate!!.text = SpUtil.getString(Constant.START_TIME) + "..."
			} else {
				tvDate!!.text = "今天"
			}
		}

		tvEdit = parentView.findViewById(R.id.tv_edit_view)
		tvConsultant = parentView.findViewById(R.id.tv_consultant)
		// A positive "ids" value shows as a count followed by the literal suffix, so 3 gives "3"
		// plus the suffix; zero or less falls back to the stored user id.
		if (SpUtil.getInt("ids") > 0) {
			tvConsultant!!.text = SpUtil.getInt("ids").toString() + "个咨询师"
		} else {
			tvConsultant!!.text = SpUtil.getString(Constant.USER_ID)
		}
		// The response handler uses myChartAdapter, which is assigned only on the next lines, so
		// the callback must not run before they finish.
		getCRMData()
		myChartAdapter = MyChartAdapter(activity!!, list)
		myChartAdapter.setOnClickListen(this)
		recyclerView.adapter = myChartAdapter
		myChartAdapter.notifyDataSetChanged()
		tvDate!!.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				ChooseDateActivity.skipTo(activity!!)
			}
		})
		tvEdit!!.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				EditCRMChartActivity.skipTo(activity!!)
			}
		})
		tvConsultant!!.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				// Opens the consultant screen with the application object, not the hosting
				// activity.
				ConsultantActivity.skipTo(MyApplication.app)
			}
		})
		mCollapsingToolbarLayout!!.setOnScrimsListener(this)
	}

	override fun onClick(positionInt: Int, bean: CRMDataBean) {
		TODO("Not yet implemented")
	}
	override fun initData(savedInstanceState: Bundle?) {
		allNum()
	}
     @SuppressLint("SetTextI18n")
     override fun onHiddenChanged(hidden: Boolean) {
         super.onHiddenChanged(hidden)
		getCRMData()
         if (hidden) {
             return
         }
         allNum()
		 if (SpUtil.getString(Constant.DATE_TEXT)!!.isNotEmpty()) {
			 tvDate!!.text = SpUtil.getString(Constant.DATE_TEXT)
		 } else {
			 if (SpUtil.getString(Constant.START_TIME)!!.isNotEmpty()) {
				 tvDate!!.text = SpUtil.getString(Constant.START_TIME) + "..."
			 } else {
				 tvDate!!.text = "今天"
			 }
		 }
		 if (SpUtil.getInt("ids") > 0) {
			 tvConsultant!!.text = SpUtil.getInt("ids").toString() + "个咨询师"
		 } else {
			 tvConsultant!!.text = SpUtil.getString(Constant.USER_ID)
		 }
     }
	/**
	 * Asks for message counts for the stored company with the fixed flag "1", then sets the two
	 * badge dots from clueCount and customerCount.
	 */
	private fun allNum() {
		// Without a company id the request is started with no observable
		NetHelper.startNet(SpUtil.getString(Constant.COMPANY_ID)?.let {
			ApiHelper.getApi(CrmApi::class.java)!!.findMessageNum(it, "1")
		}, object : NetCallback<UserLoginBean>() {
			override fun onSuccess(t: UserLoginBean?) {
				t?.apply {
					// view!! throws if the response arrives after the fragment's view is gone.
					view!!.findViewById<TextView>(R.id.tv_dot_clue).visibility = View.VISIBLE
					view!!.findViewById<TextView>(R.id.tv_dot_client).visibility = View.VISIBLE
					// Both badges are made visible first, and then each is hidden when its count
					// is 0. Counts above 99 show "99+". For example, "150" gives "99+", "7" gives
					// "7", and "0" hides the badge. toInt throws on text that is not a number.
					if (clueCount!!.toInt() == 0) {
						view!!.findViewById<TextView>(R.id.tv_dot_clue).visibility = View.GONE
					}
					if (customerCount!!.toInt() == 0) {
						view!!.findViewById<TextView>(R.id.tv_dot_client).visibility = View.GONE
					}
					if (clueCount!!.toInt() > 99) {
						view!!.findViewById<TextView>(R.id.tv_dot_clue).text = "99+"
					} else {
						view!!.findViewById<TextView>(R.id.tv_dot_clue).text = clueCount
					}
					if (customerCount!!.toInt() > 99) {
						view!!.findViewById<TextView>(R.id.tv_dot_client).text = "99+"
					} else {
						view!!.findViewById<TextView>(R.id.tv_dot_client).text = customerCount
					}
				}
			}
			override fun onFailure(error: HttpError) {
				// Only when the stored 401 flag equals 401 are the token and the flag removed and
				// MainActivity opened; every other failure is ignored.
				if (SpUtil.getInt(Constant.TOKEN_401) == 401) {
					SpUtil.getSpEditor().remove(Constant.USER_REQUESTER_TOKEN).remove(Constant.TOKEN_401).apply()
					MainActivity.skipTo(MyApplication.app)
				}
			}
		}, getTAG())
	}
	/**
	 * Sends the company id, the date id and the stored start and end times, so the chart follows
	 * the date range saved in SpUtil.
	 */
	private fun getCRMData() {
		// The chart list is only requested when both the company and the date id are stored
		NetHelper.startNet(SpUtil.getString(Constant.COMPANY_ID)?.let { companyId ->
			SpUtil.getString(Constant.DATE_ID)?.let { dateId ->
				ApiHelper.getApi(CrmApi::class.java)!!.getCRMChartList(companyId, dateId, SpUtil.getString(Constant.START_TIME), SpUtil.getString(Constant.END_TIME))
			}
		}, object : NetCallback<List<CRMDataBean>>() {
			override fun onSuccess(t: List<CRMDataBean>?) {
				try {
					// The list is cleared before either branch, so old rows never survive a new
					// response. A null or empty result shows the placeholder with an empty list.
					list?.clear()
					if (t == null || t.isEmpty()) {
						nullImage.visibility = View.VISIBLE
						myChartAdapter.notifyDataSetChanged()
					} else {
						nullImage.visibility = View.GONE
						list?.addAll(t)
						myChartAdapter.notifyDataSetChanged()
					}
				} catch (e: Exception) {
				}
			}
			override fun onFailure(error: HttpError) {
				// Any failure shows the same fixed toast text and leaves the current list as it
				// is.
				MyToast.showText("请您检查当前的网络是否正常")
			}

		}, getTAG())
	}

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // Starts page tracking for analytics under the fragment tag, then refreshes the counts,
        // both labels and the chart.
        MobclickAgent.onPageStart(getTAG())
		allNum()
		// Unlike the other two refresh paths, this one checks DATE_ID for being non-empty and then
		// shows DATE_TEXT.
		if (SpUtil.getString(Constant.DATE_ID)!!.isNotEmpty()) {
			tvDate!!.text = SpUtil.getString(Constant.DATE_TEXT)
		} else {
			if (SpUtil.getString(Constant.START_TIME)!!.isNotEmpty()) {
				tvDate!!.text = SpUtil.getString(Constant.START_TIME) + "..."
			} else {
				tvDate!!.text = "今天"
			}
		}
		if (SpUtil.getInt("ids") > 0) {
			tvConsultant!!.text = SpUtil.getInt("ids").toString() + "个咨询师"
		} else {
			tvConsultant!!.text = SpUtil.getString(Constant.USER_ID)
		}
		getCRMData()
    }

	@SuppressLint("ResourceAsColor")
	override fun onScrimsStateChange(layout: XCollapsingToolbarLayout?, shown: Boolean) {
		// When the scrim is shown, the title turns white and the toolbar and title bar appear;
		// when it is hidden, the title turns black and both bars are removed from the layout.
		if (shown) {
			crmText!!.setTextColor(ContextCompat.getColor(crmText!!.context, R.color.common_white))
			mToolbar!!.visibility = View.VISIBLE
			titleBar!!.visibility = View.VISIBLE
		} else {
			crmText?.setTextColor(Color.parseColor("#000000"))
			mToolbar!!.visibility = View.GONE
			titleBar!!.visibility = View.GONE
		}
	}

	/**
	 * Created lazily on first call and cached in mImmersionBar, so later calls return the same
	 * instance.
	 */
	protected fun getStatusBarConfig(): ImmersionBar? {
		if (mImmersionBar == null) {
			mImmersionBar = createStatusBarConfig()
		}
		return mImmersionBar
	}

	/**
	 * Builds a new ImmersionBar bound to this fragment on every call; getStatusBarConfig caches
	 * the result.
	 */
	protected fun createStatusBarConfig(): ImmersionBar {
		return ImmersionBar.with(this)
	}

	companion object {
		/**
		 * Used as the analytics page name and as the tag passed with each network request.
		 */
		private const val TAG = "CRMFragment"
	}
}
