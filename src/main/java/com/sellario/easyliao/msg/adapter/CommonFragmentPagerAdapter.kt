package com.sellario.easyliao.msg.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pages over a fixed list of fragments, in list order; a null list gives no pages.
 */
class CommonFragmentPagerAdapter(fm: FragmentManager, private val fragments: ArrayList<Fragment>?) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments!![position]

    override fun getCount(): Int = fragments?.size ?: 0
}
