/*
 * Shows the signed-in user's profile header (name, company, and either an avatar or an initial
 * letter) plus links to account switching and settings. onCreate reads the saved account choice,
 * createView binds the header views and click handlers, and initData requests the user's info by
 * the stored user id. onHiddenChanged repeats that request each time the fragment becomes visible
 * again. Both success callbacks store the result in userData, which the header click uses, and
 * fill the same views. A failed refresh flagged with a stored 401 clears the token and the chosen
 * account, then sends the app back to login.
 */
package com.sellario.easyliao.fragment.home

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.activity.ChooseAccountActivity
import com.sellario.easyliao.activity.LoginActivity
import com.sellario.easyliao.activity.SettingActivity
import com.sellario.easyliao.activity.UserInformationActivity
import com.sellario.easyliao.apis.UserApi
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.base.MainActivity
import com.sellario.easyliao.model.AccountChooseBean
import com.sellario.easyliao.model.UserBean
import com.sellario.easyliao.net.HttpError
import com.sellario.easyliao.net.NetCallback
import com.sellario.easyliao.net.NetHelper
import com.sellario.easyliao.net.UserApiHelper
import com.sellario.easyliao.utils.ActivityManageUtil
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.GlideUtil
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MySetItemView
import com.sellario.easyliao.view.MyToast

class MeFragment : BaseFragment() {
    /**
     * Saved account choice read from SpUtil. When it is non-null, the account-management item is
     * shown and this value is handed to ChooseAccountActivity.
     */
    private var data: AccountChooseBean? = null
    private var userData: UserBean? = null
    /**
     * imgHead is looked up from tv_user_name and tvHead from tv_user_names. The avatar is loaded
     * into the first, and the second holds an initial letter only when there is no avatar URL.
     */
    private var imgHead: ImageView? = null
    private var tvHead: TextView? = null

    companion object {
        private const val TAG = "MeFragment"
    }

    fun instance(): MeFragment {
        return MeFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_me
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here, before createView runs in the Android lifecycle, so the account-management
        // visibility check sees the stored value.
        data=SpUtil.getAccountData()

    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        imgHead=parentView.findViewById(R.id.tv_user_name)
        tvHead=parentView.findViewById(R.id.tv_user_names)
        parentView.findViewById<ConstraintLayout>(R.id.cl_header).setOnClickListener {
            // userData is set only by a successful user-info response, so the header opens the
            // detail screen with the latest loaded user, and does nothing before one.
            userData?.let { UserInformationActivity.skipTo(activity!!, it) }
        }
        //如果多账号
        if (data != null)
        {
            //显示切换账号设置条目
            parentView.findViewById<MySetItemView>(R.id.tv_account_management).visibility=View.VISIBLE
            //给切换账户设置条目设置点击事件
            parentView.findViewById<MySetItemView>(R.id.tv_account_management).setOnClickListener {
                // data is non-null here because this listener is attached only inside the null
                // check, and data is not reassigned afterwards.
                ChooseAccountActivity.skipTo(activity!!, data!!)
            }
        }
        //给设置条目设置点击事件
        parentView.findViewById<MySetItemView>(R.id.tv_setting).setOnClickListener {
            SettingActivity.skipTo(activity!!)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

        //获取接口对象
        val api = UserApiHelper.getApi(UserApi::class.java) ?: throw NullPointerException()
        // Fetches the user record for the id stored under Constant.USER_ID, tagged with getTAG().
        // On failure a toast appears only if the error carries a message.
        NetHelper.startNet((api as UserApi).getUserInfo(SpUtil.getString(Constant.USER_ID)), object : NetCallback<UserBean>() {
            override fun onFailure(error: HttpError) {
                error.message?.let { MyToast.showText(it) }
            }
            override fun onSuccess(t: UserBean?) {
                userData=t
                // Assumes the response body is non-null and that the fragment still has a view
                // when the callback runs.
                view!!.findViewById<TextView>(R.id.tv_title).text=t!!.userName
                view!!.findViewById<TextView>(R.id.tv_company).text=t.companyName.toString()
                // With a null or empty URL the else branch runs. For example, userName "Alice"
                // makes tvHead show "A", and an empty name gives "".
                if (t.headImageUrl!=null && t.headImageUrl!="")
                {
                    tvHead!!.text=""
                    GlideUtil.loadCircle(activity,t.headImageUrl!!,imgHead!!)
                }
                else
                {
                    tvHead!!.text=t.userName?.take(1)
                }
            }
        }, getTAG())
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        //如果隐藏了，就不执行下面的逻辑了
        if (hidden) {
            return
        }

        //调用更新用户信息接口
        //获取接口对象
        val api = UserApiHelper.getApi(UserApi::class.java) ?: throw NullPointerException()
        // Same request as initData, but failures are handled differently: no toast is shown, and
        // only the stored 401 flag leads to logout.
        NetHelper.startNet((api as UserApi).getUserInfo(SpUtil.getString(Constant.USER_ID)), object : NetCallback<UserBean>() {
            override fun onFailure(error: HttpError) {
                //退出登录的操作
                if (SpUtil.getInt("TOKEN401") == 401) {
                    //清空Token
                    //删除所选的账户信息
                    SpUtil.getSpEditor().remove(Constant.USER_REQUESTER_TOKEN)
                        .remove(Constant.USER_CHOOSE_ACCOUNT).apply()
                    //跳转到登录界面
                    LoginActivity.skipTo(activity as MainActivity)
                    //关闭所有的Activity
                    ActivityManageUtil.finishAllActivity()
                }
            }

            override fun onSuccess(t: UserBean?) {
                //更新后的数据
                userData=t
                //更新界面
                view!!.findViewById<TextView>(R.id.tv_title).text=t!!.userName
                // Unlike initData, no toString() is applied here, so a null companyName leaves the
                // field empty instead of showing the text "null".
                view!!.findViewById<TextView>(R.id.tv_company).text=t.companyName
                if (t.headImageUrl!=null && t.headImageUrl!="")
                {
                    tvHead!!.text=""
                    GlideUtil.loadCircle(activity,t.headImageUrl!!,imgHead!!)
                }
                else
                {
                    tvHead!!.text=t.userName?.take(1)
                }
            }
        }, getTAG())
    }

    /**
     * Does nothing, so reselecting this tab triggers no refresh.
     */
    fun onTabReselected() {

    }

    /**
     * Used as the tag for both requests passed to NetHelper.startNet.
     */
    override fun getTAG(): String {
        return TAG
    }


}
