/*
 * Hosts a WebView that loads the URL passed in the fragment arguments and exposes a JavaScript
 * bridge named androidCall to the page. Through the bridge the page can dial numbers, have the
 * clipboard text pushed back into it, show or hide the host activity's tab bar, and report network
 * state. The dialing and clipboard methods act only while the current page's host matches the host
 * of the loaded URL, which onPageStarted keeps up to date. Load errors, network checks and
 * visibility changes show or hide an error layout that has a reload button. A number to call with
 * ACTION_CALL is held in phoneToCall until the CALL_PHONE permission result arrives.
 */
package com.sellario.easyliao.call

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import com.alibaba.sdk.android.utils.AMSConfigUtils
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.http.net.NetUtils
import com.sellario.easyliao.more.activity.MoreShowActivity
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.webview.NWebView

open class Web2Fragment:BaseFragment() {

    private val TAG = "Web2Fragment"

    private var webView: NWebView? = null
    /**
     * Read from the "URL" argument in createView; reload and visibility changes always load this
     * URL again, and its host is the one pages must match to use the phone and clipboard bridge
     * methods.
     */
    private var url: String? = null
    internal var layoutError: ConstraintLayout? = null
    private var btnReload: Button? = null

    /**
     * Holds the last permission dialog so that its own button handler can dismiss it.
     */
    private var mDialog: AlertDialog? = null

    // 等待CALL_PHONE权限的号码，授权后在onRequestPermissionsResult里拨打
    private var phoneToCall: String? = null

    /**
     * Written by onPageStarted on the UI thread and read by bridge methods, which WebView calls on
     * its own background thread, so the field is volatile.
     */
    @Volatile
    private var currentPageUrl: String? = null

    /**
     * Message 1 is the only case handled; the back-key listener sends it to step the WebView back
     * one page.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> webViewGoBack()
            }
        }
    }

    private fun webViewGoBack() {
        webView!!.goBack()
    }

    private fun isPageFromLoadedSite(): Boolean {
        val expectedHost = url?.let { Uri.parse(it).host } ?: return false
        val currentHost = currentPageUrl?.let { Uri.parse(it).host } ?: return false
        return expectedHost.equals(currentHost, ignoreCase = true)
    }

    /**
     * 创建带URL参数的实例
     */
    open fun instance(url: String): Web2Fragment {
        // Builds a new fragment rather than configuring this one; the "URL" key is what createView
        // reads back.
        val newFragment = Web2Fragment()
        val b = Bundle()
        b.putString("URL", url)
        newFragment.arguments = b
        return newFragment
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        webView = NWebView(context)
        this.webView = parentView.findViewById(R.id.call_out_web)
        layoutError = parentView.findViewById(R.id.layout_error)
        btnReload = parentView.findViewById(R.id.btn_reload)
        val bundle = this.arguments
        // Throws if the fragment was created without arguments, so it must be created through
        // instance().
        url = bundle!!.getString("URL")
        if (webView != null) {
            val webSettings = webView!!.settings
            webSettings?.javaScriptEnabled = true
        }
        // Both clients are set before loadUrl so that the first page's onPageStarted records
        // currentPageUrl and its load errors reach the error layout.
        webView?.webViewClient = webViewClient
        webView?.webChromeClient = webChromeClient
        webView?.loadUrl(url)
        // Reload hides the error layout and reloads the original URL, not the page that failed;
        // when offline the error layout stays and only a toast is shown.
        btnReload?.setOnClickListener {
            if (NetUtils.isNetworkConnected()) {
                layoutError?.visibility = View.GONE
                webView?.visibility = View.VISIBLE
                webView?.loadUrl(url)
            } else {
                MyToast.showText("加载失败,请优化网络环境")
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Every page the WebView loads can reach JsObject, which is why callFrom and getCopy check
        // the page's host themselves.
        webView!!.addJavascriptInterface(JsObject(), "androidCall")

        // When the WebView has history, both the down and up events of Back are consumed but only
        // the down event navigates, so one press goes back one page. Without history it returns
        // false and the host handles Back.
        webView!!.setOnKeyListener { _: View?, keyCode: Int, keyEvent: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && webView!!.canGoBack()) {
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    handler.sendEmptyMessage(1)
                }
                return@setOnKeyListener true
            }
            false
        }
    }

    override fun getTAG(): String {
        return TAG
    }

    /**
     * 跳转到拨号界面
     */
    fun callPhone(phoneNum: String) {
        // ACTION_DIAL only opens the dialer with the number filled in and needs no CALL_PHONE
        // permission, unlike callPhoneNumber.
        val intent = Intent(Intent.ACTION_DIAL)//跳转到拨号界面
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }

    override fun onPause() {
        if (webView != null) {
            webView!!.onpause()
        }
        super.onPause()
    }

    override fun onResume() {
        if (webView != null) {
            webView!!.onresume()
        }
        super.onResume()
    }

    override fun onDestroy() {
        if (webView != null) {
            webView!!.ondestory()
        }
        super.onDestroy()
    }

    /**
     * 得到剪贴板的电话号码
     */
    fun getCopyNumber() {
        val manager = context
            ?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Returns without calling the page when the clipboard is empty.
        if (!(manager.hasPrimaryClip()
                && manager.primaryClip != null)) {
            return
        }
        val clipData = manager.primaryClip
        // Only the first clip item is used.
        val addedText = clipData!!.getItemAt(0)
        // 转义后再放进JS字符串字面量
        val pasteData = addedText.text?.toString()
            ?.replace("\\", "\\\\")
            ?.replace("'", "\\'")
            ?.replace("\n", "\\n")
            ?.replace("\r", "\\r")
        if (webView != null) {
            // Runs the page's copyNumber function. For clipboard text a'b the call becomes
            // copyNumber('a\'b'), so the quote stays inside the string. loadUrl must run on the UI
            // thread, which is why getCopy posts this method with runOnUiThread.
            webView!!.loadUrl("javascript:copyNumber('$pasteData')")
        }
    }

    /**
     * An inner class, so its methods reach the fragment's url, currentPageUrl and views. Changes
     * to views are posted with runOnUiThread because these methods run off the UI thread.
     */
    inner class JsObject {

        @JavascriptInterface
        fun callFrom(phone: String?) {
            // A null phone or a page from another host is ignored without any message.
            if (phone != null && isPageFromLoadedSite()) {
                callPhoneNumber(phone)
            }
        }

        @JavascriptInterface
        fun getCopy() {
            if (!isPageFromLoadedSite()) {
                return
            }
            activity?.runOnUiThread {
                getCopyNumber()
            }

        }

        //显示tab
        @JavascriptInterface
        fun callOutClick() {
            // The IS_SHOW preference decides the host's type: MoreShowActivity when it is true,
            // MainActivity otherwise. The cast fails if the fragment sits in the other activity.
            if (SpUtil.getBoolean(Constant.IS_SHOW, false)) {
                (activity as MoreShowActivity).showTab()
            } else {
                (activity as MainActivity).showTab()
            }
        }

        //隐藏tab
        @JavascriptInterface
        fun callInClick() {
            if (SpUtil.getBoolean(Constant.IS_SHOW, false)) {
                (activity as MoreShowActivity).hideTab()
            } else {
                (activity as MainActivity).hideTab()
            }
        }

        //是否有网络
        @JavascriptInterface
        fun UnNetwork() {
            // Offline, the page also brings the tab bar back along with the error layout.
            if (!NetUtils.isNetworkConnected()) {
                activity?.runOnUiThread { layoutError?.visibility = View.VISIBLE }
                if (SpUtil.getBoolean(Constant.IS_SHOW, false)) {
                    (activity as MoreShowActivity).showTab()
                } else {
                    (activity as MainActivity).showTab()
                }
            } else {
                activity?.runOnUiThread { layoutError?.visibility = View.GONE }
            }
        }

        //隐藏软盘
        @JavascriptInterface
        fun hideKeyboard() {}

        //显示软盘
        @JavascriptInterface
        fun showKeyboard() {}

        @JavascriptInterface
        fun reverseBack() {}

    }


    private val webChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            // onReceivedHttpError exists only from API 23, so older devices detect error pages by
            // their title. A title such as "404 Not Found" shows the error layout. Nothing here
            // hides it again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                    layoutError?.visibility = View.VISIBLE
                }
            }
        }
    }


    private val webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // Updated for each navigation and redirect, so the host check always follows the page
            // now loading, not the URL first requested.
            currentPageUrl = url

        }

        override fun onPageFinished(view: WebView, url: String) {

        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // Only DNS, connect and timeout failures show the error layout; other error codes
            // leave the WebView as it is.
            if (errorCode == ERROR_HOST_LOOKUP ||
                    errorCode == ERROR_CONNECT ||
                    errorCode == ERROR_TIMEOUT) {
                layoutError?.visibility = View.VISIBLE
            }

        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse) {
            super.onReceivedHttpError(view, request, errorResponse)
            val statusCode = errorResponse.statusCode
            //只有页面本身的404、500显示错误页，图片等子资源出错不显示
            if ((request == null || request.isForMainFrame) && (404 == statusCode || 500 == statusCode)) {
                layoutError?.visibility = View.VISIBLE
            }
        }
    }


    /**
     * 调用手机拨号
     */
    fun callPhoneNumber(phoneNum: String) {
        if (phoneNum.isNotEmpty()) {

            // Asks for the first missing permission in the list, which may not be CALL_PHONE.
            requestPermission()
            //没有拨号权限时先记下号码，授权后再拨打
            val callPermission = context?.let { ContextCompat.checkSelfPermission(it, Manifest.permission.CALL_PHONE) }
            // Clearing phoneToCall once permission is granted stops a later permission result from
            // dialing again. A null context yields null, counts as not granted and parks the
            // number.
            phoneToCall = if (callPermission == PackageManager.PERMISSION_GRANTED) null else phoneNum
            if (phoneToCall != null) return
            //到电话拨打
             val intent = Intent(Intent.ACTION_CALL)
             intent.data = Uri.parse("tel:$phoneNum")
             startActivity(intent)
        } else {
            // An empty string only shows a toast.
            MyToast.showText("号码不能为空")
        }
    }

    //申请的权限
    private val permissions = arrayOf(Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE)

    /**
     * 请求权限
     */
    private fun requestPermission() {
        // Requests one permission per call, the first in array order not yet granted, with request
        // code 1. If only the storage permissions are missing, a call first asks for
        // WRITE_EXTERNAL_STORAGE; its grant re-enters callPhoneNumber, which asks for
        // READ_EXTERNAL_STORAGE next, and so on until CALL_PHONE is granted and the parked number
        // is dialed.
        for (permission in permissions) {
            if (null == context || (context?.let { ContextCompat.checkSelfPermission(it, permission) }) != PackageManager.PERMISSION_GRANTED) {
                //当前没有权限，对权限进行请求
                activity?.let { requestPermissions(arrayOf(permission), 1) }
                break
            }
        }
    }

    /**
     * Request code 1 matches requestPermission. Only index 0 is read because each request carries
     * a single permission.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 1) {
            //请求被中断时数组为空；已授权则拨打记下的号码（还缺权限时会继续请求）
            if (grantResults.isEmpty()) return
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                phoneToCall?.let { callPhoneNumber(it) }
                return
            }
            //已经拒绝权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permissions[0])) {
                val builder = AlertDialog.Builder(context)
                builder.setTitle("授权")
                        .setMessage("需要允许授权才可使用")
                        .setPositiveButton("去允许", DialogInterface.OnClickListener { _, _ ->
                            if (mDialog != null && mDialog!!.isShowing) {
                                mDialog!!.dismiss()
                            }
                            requestPermission()
                        })
                mDialog = builder.create()
                mDialog!!.setCanceledOnTouchOutside(false)
                mDialog!!.show()

            } else {
                //禁止权限，且勾选了拒绝后不再提醒
                val builder = AlertDialog.Builder(context)
                builder.setTitle("授权")
                        .setMessage("需要允许授权才可使用")
                        .setPositiveButton("去授权", DialogInterface.OnClickListener { _, _ ->
                            if (mDialog != null && mDialog!!.isShowing) {
                                mDialog!!.dismiss()
                            }
                            val intent = Intent()
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            val packageName = AMSConfigUtils.getPackageName(context)
                            val uri = Uri.fromParts("package", packageName, null)
                            intent.data = uri
                            startActivityForResult(intent, 2)
                        })
                mDialog = builder.create()
                mDialog!!.setCanceledOnTouchOutside(false)
                mDialog!!.show()
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // When the fragment becomes invisible it reloads the original URL if online, so coming
        // back shows the start page; offline it shows the error layout. Before createView both
        // views are null and the safe calls make this do nothing.
        if (!isVisibleToUser) {//不可见
            if (NetUtils.isNetworkConnected()) {
                layoutError?.visibility = View.GONE
                webView?.loadUrl(url)
            } else {
                layoutError?.visibility = View.VISIBLE
            }
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_call_out
    }

    fun onTabReselected() {}
}
