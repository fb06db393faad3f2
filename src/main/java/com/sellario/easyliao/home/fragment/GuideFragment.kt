/*
 * Shows one page of a three-page guide. instance stores the page number and login flag in the
 * arguments bundle, onCreate reads them back, and createView uses the page to pick the image. Only
 * page 3 reacts to taps: it either opens the main screen or just closes the host activity.
 */
package com.sellario.easyliao.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.home.activity.GuideActivity
import com.sellario.easyliao.home.activity.MainActivity

class GuideFragment : BaseFragment() {
    private var page = 1
    private var isLogin = true

    companion object {
        private val TAG = "GuideFragment"
    }

    /**
     * This is a member, not a companion, so it needs an existing GuideFragment to call it; it
     * returns a new fragment whose arguments use the keys onCreate reads.
     */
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
        // Throws when the fragment has no arguments, for example when it was built with the plain
        // constructor instead of through instance.
        page = arguments!!.getInt("PAGE")
        isLogin = arguments!!.getBoolean("isLogin")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_guide
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun getTAG(): String {
        return TAG
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        parentView: View,
        savedInstanceState: Bundle?
    ) {
        // A page outside 1 to 3 sets no image, so the layout's default stays.
        when (page) {
            1 -> parentView.findViewById<ImageView>(R.id.img).setImageResource(R.mipmap.bg_guide_1)
            2 -> parentView.findViewById<ImageView>(R.id.img).setImageResource(R.mipmap.bg_guide_2)
            3 -> parentView.findViewById<ImageView>(R.id.img).setImageResource(R.mipmap.bg_guide_3)
        }
        if (page == 3) {
            parentView.findViewById<ImageView>(R.id.img).setOnClickListener {
                // When isLogin is true, the host must be a GuideActivity, because the cast below
                // throws otherwise.
                if (isLogin) {
                    MainActivity.skipTo(MyApplication.app)
                    (activity as GuideActivity).finish()
                } else {
                    activity?.finish()
                }
            }
        }
    }
}
