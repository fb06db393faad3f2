/*
 * Onboarding pager of three GuideFragment pages, numbered 1 to 3, each given the isLogin flag from
 * the launching intent. Supplying the layout also records in SpUtil that the guide has been shown,
 * so this happens as soon as the screen is built.
 */
package com.sellario.easyliao.home.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.home.fragment.GuideFragment
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity() {


    private var firstGuide: GuideFragment? = null
    private var secondGuide: GuideFragment? = null
    private var thirdGuide: GuideFragment? = null
    private var adapter: FragmentPagerAdapter? = null
    // It is true by default, both here and when the intent has no "isLogin" extra, as with the
    // one-argument skipTo.
    private var isLogin: Boolean? = true
    override fun getLayoutId(): Int {
        // This side effect runs whenever the layout id is requested and clears
        // USER_IS_FIRST_GUIDE.
        SpUtil.putBoolean(Constant.USER_IS_FIRST_GUIDE, false)
        return R.layout.activity_guide
    }

    override fun initView() {
        isLogin = intent.getBooleanExtra("isLogin", true)
        adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Fragments are created on first request and cached in the three fields; getCount is
            // 3, so only positions 0 to 2 arrive and the else branch is not reached.
            override fun getItem(position: Int): Fragment {
                when (position) {
                    0 -> {
                        if (firstGuide == null) {
                            firstGuide = GuideFragment().instance(1, isLogin!!)
                        }
                        return firstGuide!!
                    }
                    1 -> {
                        if (secondGuide == null) {
                            secondGuide = GuideFragment().instance(2, isLogin!!)
                        }
                        return secondGuide!!
                    }
                    2 -> {
                        if (thirdGuide == null) {
                            thirdGuide = GuideFragment().instance(3, isLogin!!)
                        }
                        return thirdGuide!!
                    }
                    else -> {
                        return firstGuide!!
                    }
                }
            }

            override fun getCount(): Int {
                return 3
            }
        }
        viewPager.adapter = adapter
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    companion object {
        private val TAG = "GuideActivity"
        fun skipTo(activity: Activity) {
            activity.startActivity(Intent(activity, GuideActivity::class.java))
        }

        fun skipTo(activity: Activity, isLogin: Boolean) {
            val intent = Intent(activity, GuideActivity::class.java)
            intent.putExtra("isLogin", isLogin)
            activity.startActivity(intent)
        }
    }
}
