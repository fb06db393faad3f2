/*
 * Hosts a web page in a WebView and links it to the phone: through the androidCall JavaScript
 * object the page can dial numbers, read the clipboard, and show or hide the host activity's tab.
 * createView reads the URL from the arguments set by instance and loads it. initData needs the web
 * view that createView found, and adds the bridge and back-key handling. Network errors,
 * main-frame HTTP 404/500 and, on older APIs, the page title reveal an error layout whose button
 * reloads the URL. Calls and clipboard reads are honored only while the current page's host
 * matches the loaded URL's host, and a call made without CALL_PHONE waits in phoneToCall until a
 * permission result grants it.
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

import org.json.JSONObject

class Web4Fragment : BaseFragment() {
    private val TAG: String = "Web4Fragment"
    /**
     * Uses the looper of the thread that constructs the fragment; message 1, sent by the back-key
     * listener, runs goBack on that thread.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> webViewGoBack()
            }
        }
    }
    private var layoutError: ConstraintLayout? = null
    private var btnReload: Button? = null

    private var webView: NWebView? = null

    /**
     * The URL from the "URL" argument; the reload button and isPageFromLoadedHost both use it, so
     * it stays fixed while the page navigates elsewhere.
     */
    private var url: String? = null

    /**
     * Written on the UI thread by onPageStarted and read by JavaScript bridge calls, which WebView
     * runs on a separate thread, so writes must be visible across threads.
     */
    @Volatile
    private var pageUrl: String? = null

    private fun isPageFromLoadedHost(): Boolean {
        val expected = Uri.parse(url ?: return false)
        val current = Uri.parse(pageUrl ?: return false)
        return expected.host.equals(current.host, ignoreCase = true)
    }

    /**
     * Expects createView to have set webView; only the handler calls it, after the key listener
     * has checked canGoBack.
     */
    private fun webViewGoBack() {
        webView!!.goBack()
    }

    /**
     * Builds a separate fragment whose arguments carry the URL under "URL", the key createView
     * reads; the fragment it is called on is left unchanged.
     */
    fun instance(url: String): Web4Fragment {
        val frag = Web4Fragment()
        val bundle = Bundle()
        bundle.putString("URL", url)
        frag.arguments = bundle
        return frag
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        parentView: View,
        savedInstanceState: Bundle?
    ) {
        webView = NWebView(context)
        webView = parentView.findViewById(R.id.call_out_web)
        layoutError = parentView.findViewById(R.id.layout_error)
        btnReload = parentView.findViewById(R.id.btn_reload)
        // Arguments are required, so the fragment must be made through instance or otherwise be
        // given a bundle.
        val arguments = arguments!!
        url = arguments.getString("URL")

        webView?.settings?.setJavaScriptEnabled(true)
        webView?.setWebViewClient(webViewClient)
        webView?.setWebChromeClient(webChromeClient)

        webView?.loadUrl(url)

        // Retries only when NetUtils reports a connection, hiding the error layout first;
        // otherwise the layout stays and a toast asks the user to improve the network.
        btnReload?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (NetUtils.isNetworkConnected()) {
                    layoutError?.visibility = View.GONE
                    webView?.visibility = View.VISIBLE
                    webView?.loadUrl(url)
                } else {
                    MyToast.showText("加载失败,请优化网络环境")
                }
            }
        })


    }

    override fun initData(savedInstanceState: Bundle?) {
        // Depends on createView having already run, since webView is dereferenced with !!; page
        // scripts see this object as window.androidCall.
        webView!!.addJavascriptInterface(JsObject(), "androidCall")
        webView!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                //回退键事件
                if (keyCode == KeyEvent.KEYCODE_BACK && webView!!.canGoBack()) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        handler.sendEmptyMessage(1)
                    }
                    return true
                }
                return false
            }
        })
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_call_out
    }

    /**
     * onPageStarted records each navigation's URL for the host check; the error callbacks only
     * show layoutError and never hide the web view.
     */
    private val webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            pageUrl = url
        }

        override fun onReceivedError(webView: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(webView, errorCode, description, failingUrl)
            // Only DNS, connection and timeout failures count; any other error code leaves the
            // page as it is.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                    errorCode == WebViewClient.ERROR_CONNECT ||
                    errorCode == WebViewClient.ERROR_TIMEOUT) {
                layoutError?.visibility = View.VISIBLE
            }
        }

        // onReceivedHttpError is only delivered from API 23 on. Only 404 and 500 of the page
        // itself show the error layout; a failing image or other sub-resource leaves the page.
        @TargetApi(android.os.Build.VERSION_CODES.M)
        override fun onReceivedHttpError(webView: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse) {
            super.onReceivedHttpError(webView, request, errorResponse)
            val statusCode = errorResponse.statusCode
            if ((request == null || request.isForMainFrame) && (404 == statusCode || 500 == statusCode)) {
                layoutError?.visibility = View.VISIBLE
            }
        }

        override fun onPageFinished(view: WebView, url: String) {

        }
    }

    private val webChromeClient = object : WebChromeClient() {

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            // From API 23 onReceivedHttpError covers this, so only older versions scan the title:
            // "404 Not Found" or "Server Error" shows the error layout, as would any normal title
            // containing these strings.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                    layoutError?.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Page scripts call these methods on WebView's JavaScript thread rather than the UI thread, so
     * view changes are posted with runOnUiThread.
     */
    inner class JsObject {

        /**
         * Assumes the host activity is a MoreShowActivity, as callOutClick does too.
         */
        @JavascriptInterface
        fun callInClick() {
            (activity as MoreShowActivity).hideTab()

        }

        @JavascriptInterface
        fun callOutClick() {
            (activity as MoreShowActivity).showTab()
        }

        @JavascriptInterface
        fun UnNetwork() {
            // Offline, it shows the error layout and restores the tab, picking the activity type
            // by the IS_SHOW preference: MoreShowActivity when true, MainActivity otherwise.
            // Online, it only hides the layout.
            if (!NetUtils.isNetworkConnected()) {
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        layoutError?.visibility = View.VISIBLE
                    }

                })
                if (SpUtil.getBoolean(Constant.IS_SHOW, false)) {
                    (activity as MoreShowActivity).showTab()
                } else {
                    (activity as MainActivity).showTab()
                }
            } else {
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        layoutError?.visibility = View.GONE
                    }

                })
            }
        }

        @JavascriptInterface
        fun callFrom(phone: String?) {
            // A null number or a page on another host is ignored without any feedback to the page.
            if (phone != null && isPageFromLoadedHost()) {
                callPhoneNumber(phone)
            }
        }

        /**
         * Like callFrom, only pages on the loaded URL's host get the clipboard. It is read on the
         * UI thread, and the result is pushed back into the page.
         */
        @JavascriptInterface
        fun getCopy() {
            if (!isPageFromLoadedHost()) {
                return
            }
            activity?.runOnUiThread(object : Runnable {
                override fun run() {
                    getCopyNumber()
                }

            })
        }

        @JavascriptInterface
        fun showKeyboard() {
            // Only makes the web view focusable in touch mode; no keyboard is opened here.
            webView?.isFocusableInTouchMode = true
        }

        @JavascriptInterface
        fun hideKeyboard() {
        }

        @JavascriptInterface
        fun reverseBack() {

        }
    }

    /**
     * Takes the first item of the primary clip and passes its text to the page's copyNumber
     * function; with no clip nothing is sent. getCopy runs this on the UI thread, where loadUrl
     * must be called.
     */
    fun getCopyNumber() {
        //Web ->  native 控制复制操作
        val cmb = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        if (cmb.hasPrimaryClip() == true) {

            if (cmb.primaryClip != null) {

                val item = cmb.primaryClip!!.getItemAt(0)

                val addTxt = item.text

                // quote the clipboard text as a JS string literal
                webView?.loadUrl("javascript:copyNumber(" + JSONObject.quote(addTxt.toString()) + ")")

            }

        }
    }

    /**
     * Opens the dialer with the number filled in; unlike the ACTION_CALL in callPhoneNumber it
     * does not place the call and needs no CALL_PHONE.
     */
    fun callPhone(phoneNum: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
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

    fun onTabReselected() {

    }

    /**
     * Leaving view reloads the page, so it starts fresh when shown again; before createView
     * webView is null and nothing happens.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (!isVisibleToUser) {
            webView?.reload()
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * An empty number shows a toast and nothing is dialed. Without CALL_PHONE the number is kept
     * in phoneToCall and dialed from onRequestPermissionsResult once granted.
     */
    fun callPhoneNumber(phoneNum: String) {
        // Example: "12345" with CALL_PHONE granted clears phoneToCall and places the call at once;
        // without it the number is kept and the method returns after requestPermission has asked.
        if (phoneNum.isNotEmpty()) {
            // Runs even when CALL_PHONE is granted, so a missing storage permission is still
            // requested while the call goes out.
            requestPermission()
            val callPermission = context?.let { ContextCompat.checkSelfPermission(it, Manifest.permission.CALL_PHONE) }
            phoneToCall = if (callPermission == PackageManager.PERMISSION_GRANTED) null else phoneNum
            if (phoneToCall != null) return
            val intent: Intent = Intent(Intent.ACTION_CALL)
            val data = Uri.parse("tel:" + phoneNum)
            intent.data = data
            startActivity(intent)
        } else {
            MyToast.showText("号码不能为空")
        }

    }

    /**
     * Checked in this order, one at a time; INTERNET is granted at install, so the storage
     * permissions are asked for before CALL_PHONE.
     */
    private var permissions: Array<String> = arrayOf(
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE)

    /**
     * Requests only the first permission not yet granted, under request code 1, and stops; each
     * grant, through callPhoneNumber, leads to the next request. Without a context it stops
     * without asking.
     */
    private fun requestPermission() {
        for (permission in permissions) {
            if (context == null || ContextCompat.checkSelfPermission(context!!, permission) != PackageManager.PERMISSION_GRANTED) {
                if (activity != null) {
                    requestPermissions(arrayOf(permission), 1)
                }
                return
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 1) {
            //申请权限的请求码
            // An interrupted request gives empty arrays; a grant dials the kept number, and
            // callPhoneNumber asks for the next missing permission if there is one.
            if (grantResults.isEmpty()) return
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                phoneToCall?.let { callPhoneNumber(it) }
                return
            }
            // Each request carries one permission, so index 0 is the one just denied; the fragment
            // must still be attached to an activity here.
            val isShowRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permissions[0])
            // On a denial: when a rationale should be shown, the system can still prompt, so the
            // dialog asks again. Otherwise the user is sent to this app's settings page.
            if (isShowRequestPermission) {
                val builder = AlertDialog.Builder(context)
                builder.setTitle("授权")
                        .setMessage("需要允许授权才可使用")
                        .setPositiveButton("去允许", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                if (mDialog != null && mDialog!!.isShowing) {
                                    mDialog!!.dismiss()
                                }
                                // Asks again for the first missing permission in list order, which
                                // may differ from the one just denied.
                                requestPermission()
                            }

                        })
                mDialog = builder.create()
                mDialog!!.setCanceledOnTouchOutside(false);
                mDialog!!.show()
            } else {
                val builder = AlertDialog.Builder(context)
                builder.setTitle("授权")
                        .setMessage("需要允许授权才可使用")
                        .setPositiveButton("去授权", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                if (mDialog != null && mDialog!!.isShowing) {
                                    mDialog!!.dismiss()
                                }
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                val packageURI = Uri.fromParts("package", AMSConfigUtils.getPackageName(context), null)
                                intent.data = packageURI
                                // Opens this app's details page in system settings, found by its
                                // package name, under request code 2.
                                startActivityForResult(intent, 2);

                            }

                        })
                mDialog = builder.create()
                mDialog!!.setCanceledOnTouchOutside(false);
                mDialog!!.show()
            }
        }
    }

    /**
     * Holds the permission dialog last shown so its button handler can dismiss it; each new dialog
     * replaces the reference.
     */
    private var mDialog: AlertDialog? = null

    /** The number callPhoneNumber keeps until CALL_PHONE is granted. */
    private var phoneToCall: String? = null

}
