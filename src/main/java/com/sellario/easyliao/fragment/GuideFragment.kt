/*
 * One page of the guide pager. The page number and a login flag travel in the argument Bundle
 * built by instance, are read back in onCreate, and are used in createView to pick the page image.
 * Only the third page reacts to a click, which either opens the login screen or closes the host
 * activity.
 */
package com.sellario.easyliao.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellario.easyliao.R
import com.sellario.easyliao.activity.GuideActivity
import com.sellario.easyliao.activity.LoginActivity
import com.sellario.easyliao.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_guide.view.*

/**
 * Description   引导页子fragment
 */
class GuideFragment : BaseFragment() {
    private var page = 1
    private var isLogin = true

    // instance leaves its receiver untouched and returns a new fragment; the Bundle keys here must
    // match the ones read in onCreate.
    fun instance(page: Int, isLogin: Boolean): GuideFragment {
        val fragment = GuideFragment()
        val bundle = Bundle()
        bundle.putInt("PAGE", page)
        bundle.putBoolean("isLogin", isLogin)
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the fragment was created without going through instance.
        page = arguments!!.getInt("PAGE")
        isLogin = arguments!!.getBoolean("isLogin")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_guide
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        // A page outside 1..3 leaves the image as the layout sets it.
        when (page) {
            1 -> parentView.img.setImageResource(R.mipmap.bg_guide_1)
            2 -> parentView.img.setImageResource(R.mipmap.bg_guide_2)
            3 -> parentView.img.setImageResource(R.mipmap.bg_guide_3)
        }

        if (page == 3) {
            parentView.img.setOnClickListener {
                if (isLogin) {
                    // The cast needs the host activity to be a GuideActivity.
                    LoginActivity.skipTo(activity as GuideActivity)
                } else {
                    activity!!.finish()
                }
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    companion object {
        private const val TAG = "GuideFragment"
    }

}
