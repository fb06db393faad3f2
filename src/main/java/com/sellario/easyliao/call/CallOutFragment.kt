/*
 * Shows the outbound-call web page in an NWebView and bridges it to native code. The page URL is
 * built when the fragment object is created and loaded in initData. JsObject is exposed to the
 * page as androidCall; its methods hide or show the MainActivity tab bar, open the dialer or
 * finish the activity. The back key steps through the WebView history, and pause, resume and
 * destroy are passed to the WebView before the base class runs.
 */
package com.sellario.easyliao.call

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.http.net.ConfigUtil
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.webview.NWebView

class CallOutFragment() : BaseFragment() {
    private var webView: NWebView? = null
    private val TAG = "CallOutFragment"
    /**
     * The URL is built at construction from the token stored at that moment, so a token saved
     * later is not seen by this instance. With base B and token T, the URL is B +
     * webcall-app/app/view/?token=T#/plan.
     */
    private var callOutUrl: String =
        ConfigUtil.baseUrl + "webcall-app/app/view/?token=" + SpUtil.getString(Constant.USER_REQUESTER_TOKEN) + "#/plan"

    /**
     * goBack is queued here as message 1 instead of being run inside the key listener, so it
     * happens after the key event has been handled.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                webViewGoBack()
            }
        }
    }

    private fun webViewGoBack() {
        webView!!.goBack()
    }

    fun instance(): CallOutFragment {
        return CallOutFragment()
    }

    override fun createView(
        inflater: LayoutInflater, container: ViewGroup?, rootView: View, savedInstanceState: Bundle?
    ) {
        webView = rootView.findViewById(R.id.call_out_web)
    }

    override fun initData(savedInstanceState: Bundle?) {
        webView?.loadUrl(callOutUrl)
        webView!!.addJavascriptInterface(JsObject(), "androidCall")
        // While history remains, both the down and the up event of back are consumed, but only the
        // down event queues a goBack, so one press goes back one page. Once canGoBack is false,
        // the key falls through to the activity.
        webView!!.setOnKeyListener { view, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && webView!!.canGoBack()) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    handler.sendEmptyMessage(1)
                }
                true
            } else false
        }
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_call_out
    }

    inner class JsObject {
        @JavascriptInterface
        fun callInClick() {// 进入呼入
            (activity as MainActivity).hideTab()
        }

        @JavascriptInterface
        fun callOutClick() { //返回呼出
            (activity as MainActivity).showTab()
        }

        @JavascriptInterface
        fun callFrom(phone: String?) {
            callPhone(phone!!)
        }

        @JavascriptInterface
        fun reverseBack() {
            //返回
            (activity as MainActivity).finish()
        }
    }

    fun onTabReselected() {

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user. For example, phone 123 becomes tel:123.
     */
    fun callPhone(phoneNum: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:${phoneNum}")
        intent.data = data
        startActivity(intent)
    }

    override fun onPause() {
        webView?.onpause()
        super.onPause()
    }

    override fun onResume() {
        webView?.onresume()
        super.onResume()
    }

    override fun onDestroy() {
        webView?.ondestory()
        super.onDestroy()
    }
}
