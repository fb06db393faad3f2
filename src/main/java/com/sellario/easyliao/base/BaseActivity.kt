/*
 * Acts as the parent of every activity: onCreate puts the shared activity_base frame on screen and
 * inflates the subclass layout into its layout_content slot. It then calls initView and initData
 * in that order. The lifecycle overrides pair up outside calls: ActivityManageUtil add and remove,
 * Umeng resume and pause, and the EventBus register and unregister. Subclasses supply the layout
 * id, the two init hooks and the tag that onPause passes to NetHelper.dispose.
 */
package com.sellario.easyliao.base

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.umeng.analytics.MobclickAgent
import com.umeng.message.PushAgent
import com.sellario.easyliao.R
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.utils.ActivityManageUtil
import com.sellario.easyliao.utils.statubar.Eyes

import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : FragmentActivity() {

    /**
     * Activity的父容器：（所有的Activity都是沿用这个容器）
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("current page is ", javaClass.simpleName)
        if (isUseStatusBar()) {
            Eyes.setStatusBarLightMode(this, Color.WHITE)
        }
        setContentView(R.layout.activity_base)
        val layoutContent = findViewById<FrameLayout>(R.id.layout_content)
        val layoutId: Int = getLayoutId()
        // A layout id of 0 leaves the frame empty. Inflating with a null parent drops the XML
        // root's layout params, so the view is added with the frame's default params.
        if (layoutId!=0)
            layoutContent.addView(LayoutInflater.from(this).inflate(layoutId, null))
        // initView runs first, so initData can use views the subclass has already looked up.
        initView()
        initData(savedInstanceState)
        PushAgent.getInstance(this).onAppStart()
        ActivityManageUtil.addActivity(this)

    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        NetHelper.dispose(getTAG())
        MobclickAgent.onPause(this)
    }

    override fun finish() {
        super.finish()
        //进入无动画，退出使用activity_exit动画
        overridePendingTransition(0, R.anim.activity_exit)
    }


    override fun onDestroy() {
        super.onDestroy()
        ActivityManageUtil.removeActivity(this)
    }

    override fun onStop() {
        super.onStop()
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // isRegisterEventBus must give the same answer here as in onStop, so that each register
        // has a matching unregister. A subclass that returns true needs at least one @Subscribe
        // method, or EventBus register throws.
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this)
        }

    }


    protected abstract fun getLayoutId(): Int

    protected abstract fun initView()
    protected abstract fun initData(savedInstanceState: Bundle?)
    //不是所有的页面都是需要调用状态栏，所以当不需要使用的时候，是设置为false
    protected open fun isUseStatusBar(): Boolean {
        return true
    }

    //bse子类不是所有都需要注册EventBus
    protected open fun isRegisterEventBus(): Boolean {
        return false
    }

    abstract fun getTAG(): String

}
