/*
 * Marketing tab that shows a web page in the test_web WebView and exposes a JavaScript bridge
 * named android to it. Through the bridge the page can call callFrom to open the dialer with a
 * number, or reverseBack to finish the host activity. Loading and bridge setup happen in initData,
 * which needs the fragment's view to exist already.
 */
package com.sellario.easyliao.fragment.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_home_marketing.view.*

/**
 * Description:首页营销fragment
 */
class MarketingFragment: BaseFragment() {

    private val TAG = "MarketingFragment"

    fun instance(): MarketingFragment{
        return MarketingFragment()
    }
    override fun initData(savedInstanceState: Bundle?) {
        view!!.test_web.loadUrl("http://203.0.113.72:9000/#/")

        // Only methods marked with @JavascriptInterface are reachable from the page as
        // android.callFrom and android.reverseBack.
        view!!.test_web.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun callFrom(phone: String) {
                callPhone(phone)
            }

            @JavascriptInterface
            fun reverseBack() {
                activity!!.finish()
            }
        }, "android")//添加对象变量为Android(js url)
    }

    override fun getTAG(): String {
        return TAG
    }
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {

    }

    fun onTabReselected() {

    }

    // ACTION_DIAL only opens the dialer with the number filled in and does not place the call; for
    // example "123" becomes the URI "tel:123".
    fun callPhone(phoneNum: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_home_marketing
    }
}
