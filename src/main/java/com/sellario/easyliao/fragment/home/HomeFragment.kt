/*
 * Placeholder home tab. It inflates fragment_home_page and supplies the tag the base class asks
 * for, while view setup, data loading and reselect handling are empty.
 */
package com.sellario.easyliao.fragment.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment

/**
 * Description   首页的fragment
 */
class HomeFragment : BaseFragment() {

    private val TAG = "HomeFragment"

    /**
     * Returns a new HomeFragment without arguments and leaves the receiver unchanged.
     */
    fun instance(): HomeFragment{
        return HomeFragment()
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_page
    }

    fun onTabReselected() {

    }

    override fun initData(savedInstanceState: Bundle?) {

    }

}
