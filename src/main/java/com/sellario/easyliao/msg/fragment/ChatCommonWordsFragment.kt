/*
 * Presents two pages of common phrases in a ViewPager whose tabs come from a TabLayout: one page
 * for the company and one for the user. createView looks up both views, builds a
 * FragmentPagerAdapter on the child fragment manager, attaches it to the pager and only then links
 * the tab strip. Each page is made on first request and kept in its field, so the adapter hands
 * back the same fragment for a position every time.
 */
package com.sellario.easyliao.msg.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment

class ChatCommonWordsFragment : BaseFragment() {
    private var wordsPager: ViewPager? = null
    private var commonTab: TabLayout? = null
    private var adapter: FragmentPagerAdapter? = null
    /**
     * Its size is the page count. Its order must match getItem: index 0 is the company page and
     * index 1 is the user page.
     */
    private var mTitles = arrayOf(
            "公司常用语", "个人常用语"
    )
    private var companyCommonWordsFragment: CompanyCommonWordsFragment? = null
    private var userCommonWordsFragment: UserCommonWordsFragment? = null


    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        wordsPager = parentView.findViewById(R.id.words_viewPager)
        commonTab = parentView.findViewById(R.id.commonLayout)
        adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // getCount returns 2, so only positions 0 and 1 reach this switch.
                return when (position) {
                    0 -> {
                        if (companyCommonWordsFragment == null) {
                            companyCommonWordsFragment = CompanyCommonWordsFragment().instance(0)
                        }
                        return companyCommonWordsFragment!!
                    }
                    1 -> {
                        if (userCommonWordsFragment == null) {
                            userCommonWordsFragment = UserCommonWordsFragment().instance(1)
                        }
                        return userCommonWordsFragment!!
                    }
                    else -> companyCommonWordsFragment!!
                }
            }

            override fun getCount(): Int {
                return mTitles.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return mTitles[position]
            }
        }
        wordsPager!!.adapter = adapter

        // This runs after the pager has its adapter, so the two tabs are built at once from
        // getPageTitle.
        commonTab!!.setupWithViewPager(wordsPager)
    }

    override fun getLayoutId(): Int = R.layout.fragment_chat_common_words

    override fun getTAG(): String = TAG

    companion object {
        private val TAG = "ChatCommonWordsFragment"
    }
}
