/*
 * Shows the user's name, ID and company from the UserBean passed as "DATA". It queries the current
 * running status from the server and shows it as a label and icon. The status is requested in
 * initView and again in every onResume, so it refreshes after returning from
 * AccountStatusActivity. Each known status code is also copied into data, so a later tap passes
 * the newest code on. If the request fails and a stored 401 marker is present, the saved token is
 * cleared and MainActivity opens.
 */
package com.sellario.easyliao.my.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.http.apis.UserApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.my.model.UserBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_account_manager.*

class AccountManagerActivity : BaseActivity() {
    // Holds the UserBean from the intent; null when the screen was opened without it.
    private var data: UserBean? = null

    override fun getTAG(): String {
        return TAG
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_manager
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        titleBar.setTitleContent("账号管理")

        // The safe cast gives null when the extra is missing, but an extra of another type would
        // throw a ClassCastException.
        data= intent.getSerializableExtra("DATA") as UserBean?
        if (data !=null){
            tv_service_name.text=data!!.userName
            tv_service_id.text=data!!.userId
            tv_company_name.text=data!!.companyName
        }
        // Loads the status right away, as well as in onResume.
        getUserStatus()

        // Passes data when present, so the status screen gets the runningStatus updated by the
        // last query; otherwise it opens with no extras.
        cl_status.setOnClickListener {
            //状态编辑
            data?.let { AccountStatusActivity.skipTo(this@AccountManagerActivity, it) } ?: AccountStatusActivity.skipTo(this@AccountManagerActivity)
        }

    }

    override fun onResume() {
        super.onResume()
        getUserStatus()
    }

    private fun getUserStatus() {
        //查询客服当前的状态
        var observable: Observable<BaseEntity<UserBean>>? = null
        // Without a stored company ID, observable stays null and is still passed to startNet.
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        if (companyId != null) {
            observable =
                ApiHelper.getApi(UserApi::class.java)!!.getUserStatus(companyId)
        }
        NetHelper.startNet(observable, object : NetCallback<UserBean>() {
            override fun onFailure(error: HttpError) {
                //当token过期时，清除数据用户登出
                if (SpUtil.getInt(Constant.TOKEN_401) == 401) {
                    // Clears the token, the chosen account and the 401 marker in one edit; apply()
                    // writes them asynchronously.
                    SpUtil.spEditor.remove(Constant.USER_REQUESTER_TOKEN)
                        .remove(Constant.USER_CHOOSE_ACCOUNT).remove(Constant.TOKEN_401).apply()
                    // Opened with the application object rather than this activity, then this
                    // screen is finished.
                    MainActivity.skipTo(MyApplication.app)
                    this@AccountManagerActivity.finish()
                }
            }

            override fun onSuccess(t: UserBean?) {
                //在线
                if (t != null && t.runningStatus == "1") {
                    tv_status_name.text = "在线"
                    tv_status_image.setImageResource(R.mipmap.icon_online)
                    data?.runningStatus="1"

                } else if (t != null && t.runningStatus == "2") {
                    tv_status_name.text = "忙碌"
                    tv_status_image.setImageResource(R.mipmap.icon_busy)
                    data?.runningStatus="2"

                } else if (t != null && t.runningStatus == "3") {
                    tv_status_name.text = "离开"
                    tv_status_image.setImageResource(R.mipmap.icon_leave)
                    data?.runningStatus="3"

                } else if (t != null && t.runningStatus == "4") {
                    tv_status_name.text = "离线"
                    tv_status_image.setImageResource(R.mipmap.icon_offline)
                    data?.runningStatus="4"
                } else {
                    // An unknown or null status changes only the label. The previous icon and
                    // data.runningStatus stay as they were.
                    tv_status_name.text = "未知"
                }
            }
        }, TAG)
    }
    companion object {
        private val TAG = "AccountManagerActivity"

        /**
         * Starts the screen without a UserBean, so the name fields stay at their layout defaults.
         */
        fun skipTo(activity: Activity) {
            val intent = Intent(activity, AccountManagerActivity::class.java)
            activity.startActivity(intent)
        }
        /**
         * Attaches the UserBean under "DATA", which initView reads to fill the name, ID and
         * company fields.
         */
        fun skipTo(activity: Activity,data:UserBean) {
            val intent = Intent(activity, AccountManagerActivity::class.java)
            intent.putExtra("DATA",data)
            activity.startActivity(intent)
        }

    }
}
