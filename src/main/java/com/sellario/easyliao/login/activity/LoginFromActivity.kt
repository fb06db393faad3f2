/*
 * Sets up the device-login list screen and uses LoginFromAdapter for its rows. Neither skipTo
 * overload passes anything that initView reads: the "DATA" extra is ignored, and data is rebuilt
 * locally with a fixed company name. list is never assigned, so the adapter receives null. Row
 * taps arrive in onClick, which does nothing.
 */
package com.sellario.easyliao.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.my.model.UserBean
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.view.TitleBar

import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

/**
 * 登录设备列表
 */
class LoginFromActivity : BaseActivity() ,LoginFromAdapter.ItemClick {



    private var data: UserBean? = null
    /**
     * Never assigned in this class, so it stays null, and LoginFromAdapter then binds no row text
     * and no click listener.
     */
    private var list: List<UserBean>? = null

    private var adapter: LoginFromAdapter? = null
    private var ts = System.currentTimeMillis().toString()
    private var deviceId = DeviceUtil.getAppDeviceId().toString()
    private var md5sign :String? = null


    companion object {
        private const val TAG = "LoginFromActivity"

        /**
         * Only this overload adds an extra, under the key "DATA", and initView does not read it.
         */
        fun skipTo(activity: Activity,data: UserBean) {
            val intent = Intent(activity, LoginFromActivity::class.java)
            intent.putExtra("DATA",data)
            activity.startActivity(intent)
        }

        fun skipTo(activity: Activity) {
            val intent = Intent(activity, LoginFromActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun initData(@Nullable savedInstanceState: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_from_pc
    }

    @NotNull
    override fun getTAG(): String {
        return TAG
    }

    override fun initView() {
        // This local UserBean is not handed to the adapter or to any view.
        data = UserBean()
        data!!.companyName = "示例公司"
        var titleBar =  findViewById<TitleBar>(R.id.titleBar)!!
        titleBar.setTitleContent("设备登录")
        var recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = LoginFromAdapter(this,list)
        recyclerView.adapter = adapter
        adapter!!.setOnclick(this)
    }

    /**
     * Called by the adapter with the row's UserBean; it takes no action.
     */
    override fun onClick(bean: UserBean?) {
    }
}
