/*
 * Builds the "my" tab screen. createView binds the header views and title bar and wires taps that
 * open the profile, account, settings, new-message and currency screens. getData runs from
 * initData and again on every onResume, requesting the current user's info with the user and
 * company ids kept in SpUtil. A successful response is stored in userData and written into the
 * name, company and avatar views, while a failure only shows a network toast.
 */
package com.sellario.easyliao.my.fragment

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.hjq.bar.TitleBar
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.http.apis.UserApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.login.model.AccountChooseBean
import com.sellario.easyliao.my.activity.AccountManagerActivity
import com.sellario.easyliao.my.activity.CurrencyActivity
import com.sellario.easyliao.my.activity.NewMessageActivity
import com.sellario.easyliao.my.activity.SettingActivity
import com.sellario.easyliao.my.activity.UserInformationActivity
import com.sellario.easyliao.my.model.UserBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.GlideUtil
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MySetItemView
import com.sellario.easyliao.view.MyToast

import io.reactivex.Observable

/**
 * 我的
 */
class MeFragment : BaseFragment() {

    // 我的
    private var meTitle: TitleBar? = null

    // 头像
    private var imgHead: ImageView? = null
    // 头像的名字
    private var tvHead: TextView? = null

    /**
     * Returns a new MeFragment rather than this one; being a member function, it needs an existing
     * instance to be called on.
     */
    fun instance(): MeFragment {
        return MeFragment()
    }

    /**
     * Last user fetched by getData; it stays null until the first successful response, so taps on
     * the header and on account management do nothing before then.
     */
    private var userData: UserBean? = null

    /**
     * Account record read from SpUtil.accountData each time the fragment is created.
     */
    private var data: AccountChooseBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        data = SpUtil.accountData
    }

    /**
     * 返回当前fragment的布局
     */
    override fun getLayoutId(): Int {
        //布局
        return R.layout.fragment_home_me
    }

    protected override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        // The avatar ImageView is looked up under R.id.tv_user_name and its initial-letter
        // TextView under R.id.tv_user_names; the success callback in getData writes to both
        // fields.
        imgHead = parentView.findViewById(R.id.tv_user_name)
        tvHead = parentView.findViewById(R.id.tv_user_names)
        meTitle = parentView.findViewById(R.id.me_title)
        meTitle?.let {
            it.title = "我的"
        }
        // The back button pops this fragment off the back stack, and also finishes the host
        // activity when the IS_MORE flag stored in SpUtil is true (default false).
        meTitle?.leftView?.let {
            it.setOnClickListener {
                fragmentManager?.popBackStack()
                if (SpUtil.getBoolean(Constant.IS_MORE, false)) {
                    activity?.finish()
                }
            }
        }
        parentView.findViewById<ConstraintLayout>(R.id.cl_header).setOnClickListener {
            activity?.let {
                userData?.let { bean ->
                    UserInformationActivity.skipTo(it, bean)
                }
            }
        }
        parentView.findViewById<MySetItemView>(R.id.tv_account_management).setOnClickListener {
            activity?.let {
                userData?.let { bean ->
                    AccountManagerActivity.skipTo(it, bean)
                }
            }
        }
        // Settings, new-message and currency screens need only the host activity, not the loaded
        // user, so they open at any time.
        parentView.findViewById<MySetItemView>(R.id.tv_setting).setOnClickListener {
            activity?.let {
                SettingActivity.skipTo(it)
            }
        }
        parentView.findViewById<MySetItemView>(R.id.tv_new_message).setOnClickListener {
            activity?.let {
                NewMessageActivity.skipTo(it)
            }
        }
        parentView.findViewById<MySetItemView>(R.id.tv_currency).setOnClickListener {
            activity?.let {
                CurrencyActivity.skipTo(it)
            }
        }
    }

    /**
     * Refetches user info on every resume, so the header shows the server's latest data each time
     * the fragment comes back into view.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    private fun getData() {
        // Any exception thrown while building or starting the request is caught and ignored,
        // leaving the screen as it was.
        try {
            // Stays null unless both USER_ID and COMPANY_ID are stored in SpUtil; in that case it
            // is still passed to NetHelper.startNet.
            var observable: Observable<BaseEntity<UserBean>>? = null
            SpUtil.getString(Constant.USER_ID)?.let {
                SpUtil.getString(Constant.COMPANY_ID)?.let { companyId ->
                    observable = ApiHelper.getApi(UserApi::class.java)!!
                        .getUserInfo(companyId, it)
                }
            }
            NetHelper.startNet(
                observable,
                    object : NetCallback<UserBean>() {
                        // On any HttpError the views and userData keep their previous values; only
                        // the toast appears.
                        override fun onFailure(error: HttpError) {
                            MyToast.showText("请您检查当前的网络是否正常")
                        }

                        override fun onSuccess(t: UserBean?) {
                            userData = t
                            // The title shows userName and the line below it shows companyName; a
                            // null value leaves that TextView empty.
                            requireView().findViewById<TextView>(R.id.tv_title).text = t!!.userName
                            requireView().findViewById<TextView>(R.id.tv_company).text = t!!.companyName
                            // Without a head image URL, the first character of userName stands in
                            // (none for an empty name).
                            if (t!!.headImageUrl.isNullOrEmpty()) {
                                // 没有头像时显示名字的首字
                                tvHead!!.text = t!!.userName?.take(1)
                            } else {
                                // Clears any initial set by an earlier refresh so it does not
                                // remain alongside the image that GlideUtil.loadCircle loads into
                                // imgHead.
                                tvHead!!.text = ""
                                GlideUtil.loadCircle(activity, t!!.headImageUrl!!, imgHead!!)
                            }
                        }
                    },
                getTAG()
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Loads user info here once, in addition to the load on every onResume.
     */
    override fun initData(savedInstanceState: Bundle?) {
        getData()
    }

    /**
     * This tag is handed to NetHelper.startNet with each getData request and matches the companion
     * TAG text.
     */
    override fun getTAG(): String {
        return "MeFragment"
    }

    companion object {

        private const val TAG = "MeFragment"
    }

    fun onTabReselected() {
    }
}
