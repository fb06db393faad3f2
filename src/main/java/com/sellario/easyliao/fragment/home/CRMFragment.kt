/*
 * Home CRM tab. Three links open web pages in WebViewCommonActivity with the stored token in the
 * query, and two badges show clue and customer counts fetched by allNum through
 * MsgApi.findMessageNum. allNum runs from initData, onResume, when the tab is shown again and on
 * reselect, so the badges are refreshed often. A failed request with a stored 401 marker clears
 * the token and chosen account and sends the user back to login.
 */
package com.sellario.easyliao.fragment.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.activity.LoginActivity
import com.sellario.easyliao.apis.MsgApi
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.base.MainActivity
import com.sellario.easyliao.model.UserLoginBean
import com.sellario.easyliao.net.ApiHelper
import com.sellario.easyliao.net.HttpError
import com.sellario.easyliao.net.NetCallback
import com.sellario.easyliao.net.NetHelper
import com.sellario.easyliao.utils.ActivityManageUtil
import com.sellario.easyliao.utils.ConfigUtil
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.utils.statubar.Eyes
import com.sellario.easyliao.view.webview.WebViewCommonActivity
import kotlinx.android.synthetic.main.fragment_home_crm.view.*

/**
 * Description   首页CRM
 */
class CRMFragment : BaseFragment() {
    fun instance(): CRMFragment {
        return CRMFragment()
    }

    fun onTabReselected() {
        allNum()
    }

    override fun getLayoutId(): Int {
        // Besides returning the layout, this sets the translucent status bar, and the cast needs
        // the host to be a MainActivity.
        Eyes.translucentStatusBar(activity as MainActivity, false)
        return R.layout.fragment_home_crm
    }

    @SuppressLint("Recycle")
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        // The URL is baseUrl + "app/view/?token=" + token, and the part after # picks the web
        // route, here the list with type=clue.
        parentView.tv_clue.setOnClickListener {
            WebViewCommonActivity.skipTo(activity, ConfigUtil.baseUrl + "app/view/?token=" + SpUtil.getString(Constant.USER_REQUESTER_TOKEN) + "#/list?type=clue")
        }

        parentView.tv_client.setOnClickListener {
            WebViewCommonActivity.skipTo(activity, ConfigUtil.baseUrl + "app/view/?token=" + SpUtil.getString(Constant.USER_REQUESTER_TOKEN) + "#/list?type=customer")
        }

        parentView.tv_search.setOnClickListener {
            WebViewCommonActivity.skipTo(activity, ConfigUtil.baseUrl + "app/view/?token=" + SpUtil.getString(Constant.USER_REQUESTER_TOKEN) + "#/search")
        }

    }

    override fun initData(savedInstanceState: Bundle?) {

        allNum()
    }

    // hidden is false when the tab is shown again, which is the case that refreshes the counts.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            return
        }
        allNum()
    }

    private fun allNum() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("status", "1")
        // Throws at once if ApiHelper has no MsgApi instance.
        val api = ApiHelper.getApi(MsgApi::class.java) ?: throw NullPointerException()
        NetHelper.startNet(api.findMessageNum(jsonObject), object : NetCallback<UserLoginBean>() {
            override fun onFailure(error: HttpError) {
                //token为空或者过期，返回登录页面 清空token然后返回登陆页面
                if (SpUtil.getInt("TOKEN401") == 401) {
                    SpUtil.getSpEditor().remove(Constant.USER_REQUESTER_TOKEN)
                            .remove(Constant.USER_CHOOSE_ACCOUNT).apply()
                    LoginActivity.skipTo(activity as MainActivity)
                    ActivityManageUtil.finishAllActivity()
                }
            }

            override fun onSuccess(t: UserLoginBean?) {
                if (t != null) {
                    // requireView throws if the response arrives after the fragment's view is
                    // gone.
                    val tvDotClue = requireView().findViewById<TextView>(R.id.tv_dot_clue)
                    val tvDotClient = requireView().findViewById<TextView>(R.id.tv_dot_client)
                    // Both badges are shown first and then hidden for a zero count, so a badge
                    // hidden by an earlier call comes back when its count rises.
                    tvDotClue.visibility = View.VISIBLE
                    tvDotClient.visibility = View.VISIBLE
                    // The count is read as text and parsed with toInt, which throws on non-numeric
                    // text; for example 0 hides the badge, 42 shows "42" and 150 shows "99+".
                    val clueCount = t.getClueCount() ?: throw NullPointerException()
                    if (clueCount.toInt() == 0) tvDotClue.visibility = View.GONE
                    val customerCount = t.getCustomerCount() ?: throw NullPointerException()
                    if (customerCount.toInt() == 0) tvDotClient.visibility = View.GONE

                    if (clueCount.toInt() > 99) {
                        tvDotClue.text = "99+"
                    } else {
                        tvDotClue.text = t.getClueCount()
                    }
                    if (customerCount.toInt() > 99) {
                        tvDotClient.text = "99+"
                    } else {
                        tvDotClient.text = t.getCustomerCount()
                    }
                }
            }
        }, getTAG())
    }

    override fun onResume() {
        super.onResume()
        allNum()
    }

    override fun getTAG(): String {
        return TAG
    }

    companion object {
        private const val TAG = "CRMFragment"
    }

}
