/*
 * Acts as the parent of fragments: onCreateView inflates the subclass layout and hands the root to
 * createView before returning it. onViewCreated then calls initData, so views are looked up before
 * data is loaded. Umeng page tracking starts in onResume and ends in onPause under the subclass
 * tag. onStop passes that same tag to NetHelper.dispose and unregisters from EventBus.
 */
package com.sellario.easyliao.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.umeng.analytics.MobclickAgent
import com.sellario.easyliao.http.net.NetHelper

import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment(), View.OnClickListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Unlike BaseActivity, there is no check for 0 here, so getLayoutId must
        // return a real layout.
        val rootView = inflater.inflate(getLayoutId(), container, false)
        createView(inflater, container, rootView, savedInstanceState)
        return rootView
    }

    protected abstract fun createView(
        inflater: LayoutInflater, container: ViewGroup?, parentView: View,
        savedInstanceState: Bundle?
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(savedInstanceState)
        //  根布局设置点击监听
        view.setOnClickListener(this)
    }

    protected abstract fun getLayoutId(): Int
    protected abstract fun initData(savedInstanceState: Bundle?)

    protected open fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(getTAG());
    }


    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(getTAG());
    }

    override fun onStop() {
        super.onStop()
        //当前页面销毁的时候就不再发送和执行队列中的请求了
        NetHelper.dispose(getTAG())
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onStart() {
        super.onStart()
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * This does nothing by default, so clicks on the root view are consumed without any action.
     * Subclasses override it to handle clicks on their own views.
     */
    override fun onClick(v: View?) {

    }

    abstract fun getTAG(): String

    /**
     * The fragment's view; throws IllegalStateException outside createView..onDestroyView (the
     * support library of this app has no requireView()).
     */
    fun requireView(): View {
        return view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
    }

}
