/*
 * Shows a web page in a WebView, taking its address from the "URL" argument that instance stores,
 * and connects that page to native features. The page calls methods on JsObject, registered as
 * "androidCall", to show or hide the host activity's tabs, report a lost connection, dial a number
 * or receive the clipboard text. Dialing and clipboard calls run only while the loading page has
 * the same scheme, host and port as the argument URL. The WebViewClient writes each starting page
 * into currentPageUrl, and the two clients show the error layout on network failures or 404/500
 * responses. Dialing goes through callPhoneNumber, which requests missing permissions one at a
 * time and keeps the number in phoneToCall until a grant in onRequestPermissionsResult retries it.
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

 class Web1Fragment :BaseFragment(){

    private val TAG = "Web1Fragment"
    override fun getTAG(): String {
        return TAG
    }

    /**
     * The argument page: createView loads it, the reload button and setUserVisibleHint load it
     * again, and isConfiguredOrigin compares against it.
     */
    private var url: String? = null

    @Volatile
    private var currentPageUrl: String? = null

    var layoutError: ConstraintLayout? = null;
    private var btnReload: Button? = null;

    /**
     * Holds the most recent permission dialog so its own button can dismiss it before acting.
     */
    private var mDialog: AlertDialog? = null

    // The number waiting for CALL_PHONE; onRequestPermissionsResult dials it once granted.
    private var phoneToCall: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_call_out
    }

    /**
     * requestPermission walks this array in order and asks only for the first one missing, so
     * CALL_PHONE is requested only after the three before it are held.
     */
    private var permissions = arrayOf(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE)

    private var webView: NWebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        webView = NWebView(context)
        webView = parentView.findViewById<NWebView>(R.id.call_out_web)
        layoutError = parentView.findViewById<ConstraintLayout>(R.id.layout_error)
        btnReload = parentView.findViewById<Button>(R.id.btn_reload)
        // Throws if the fragment was created without an arguments bundle; instance always sets
        // one.
        url = arguments!!.getString("URL")

        webView?.settings?.javaScriptEnabled = true
        webView?.webViewClient = webViewClient
        webView?.webChromeClient = webChromeClient
        webView?.loadUrl(url)
        // The error layout is hidden and the page reloaded only while connected; offline, a toast
        // appears and the error layout stays.
        btnReload?.setOnClickListener(object:View.OnClickListener{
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
        // Depends on createView having assigned webView. "androidCall" is the name the page's
        // JavaScript uses to reach JsObject.
        webView!!.addJavascriptInterface(JsObject(), "androidCall")
        //返回键在H5网页内后退
        webView!!.setOnKeyListener(object:View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Back is consumed only while the WebView has history, and only ACTION_DOWN
                // navigates, so the down and up events of one press go back one page. Returning
                // false lets the activity handle back when there is no history.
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

    /**
     * A Handler built with no Looper uses the Looper of the thread that constructs the fragment;
     * what 1 is the only message handled, and any other is ignored.
     */
    private val handler = object:Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    webViewGoBack()
                }
            }
        }
    }

    inner class JsObject{
        @JavascriptInterface
        fun callInClick() {
            // The IS_SHOW preference chooses the activity type for the cast, so the host must be
            // MoreShowActivity when it is true and MainActivity otherwise, or the cast throws.
            if(SpUtil.getBoolean(Constant.IS_SHOW,false)){
                (getActivity() as MoreShowActivity).hideTab()
            }else{
                (getActivity() as MainActivity).hideTab()
            }
        }


        @JavascriptInterface
        fun showKeyboard(){
        }

        @JavascriptInterface
        fun hideKeyboard(){
        }

        @JavascriptInterface
        fun callOutClick() {
            if(SpUtil.getBoolean(Constant.IS_SHOW,false)){
                (getActivity() as MoreShowActivity).showTab()
            }else{
                (getActivity() as MainActivity).showTab()
            }
        }

        @JavascriptInterface
        fun UnNetwork() {
            // Connectivity is checked natively instead of relying on the page. Offline shows the
            // error layout and the tabs, while online only hides the error layout; view changes
            // are posted to the UI thread.
            if (!NetUtils.isNetworkConnected()) {
                activity?.runOnUiThread(object:Runnable{
                    override fun run() {
                        layoutError?.visibility = View.VISIBLE
                    }
                })
                if(SpUtil.getBoolean(Constant.IS_SHOW,false)){
                    (getActivity() as MoreShowActivity).showTab()
                }else{
                    (getActivity() as MainActivity).showTab()
                }
            }else{
                activity?.runOnUiThread(object:Runnable{
                    override fun run() {
                        layoutError?.visibility = View.GONE
                    }
                })
            }
        }

        @JavascriptInterface
        fun callFrom(phone:String?) {
            // A null phone is dropped here, while an empty string reaches callPhoneNumber, which
            // shows a toast.
            if (!isConfiguredOrigin(currentPageUrl)) {
                return
            }
            phone?.let { callPhoneNumber(it) }
        }

        @JavascriptInterface
        fun getCopy() {
            // Like callFrom, only a page of the configured origin gets the clipboard. loadUrl must
            // run on the UI thread, so the clipboard read and JavaScript call are posted there.
            if (!isConfiguredOrigin(currentPageUrl)) {
                return
            }
            activity?.runOnUiThread((object:Runnable{
                override fun run() {
                    getCopyNumber()
                }
            }))
        }

        @JavascriptInterface
        fun reverseBack(){
        }
    }


    /**
     * Reached only through handler message 1, which the back key listener sends.
     */
    private fun webViewGoBack() {
        webView!!.goBack()
    }

    private fun isConfiguredOrigin(pageUrl: String?): Boolean {
        val base = url?.let { Uri.parse(it) } ?: return false
        val page = pageUrl?.let { Uri.parse(it) } ?: return false
        return base.scheme.equals(page.scheme, ignoreCase = true)
                && base.host.equals(page.host, ignoreCase = true)
                && base.port == page.port
    }


    private val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            // Below API 23 onReceivedHttpError is never called, so the title text is the only sign
            // of an HTTP error, and any title containing "404", "500" or "Error" shows the error
            // layout.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                    layoutError?.visibility = View.VISIBLE
                }
            }
        }
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // Set when a load starts, so callFrom and getCopy check the page being loaded rather
            // than the last one finished. Volatile because JavaScript interface methods are invoked
            // on a WebView background thread, not the UI thread.
            currentPageUrl = url
        }

        override fun onPageFinished(view: WebView, url: String) {}

        // This overload receives an int error code; host lookup, connect and timeout failures show
        // the error layout, and every other code leaves the page alone.
        override fun onReceivedError(view: WebView , errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT
                    || errorCode == ERROR_TIMEOUT) {
                // 在这里显示自定义错误页
                layoutError?.visibility = View.VISIBLE
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse) {
            super.onReceivedHttpError(view, request, errorResponse)
            val statusCode = errorResponse.statusCode
            // Only 404 and 500 of the page itself show the error layout; other HTTP error codes and
            // failing sub-resources (images, favicon) leave the page as rendered.
            if ((request == null || request.isForMainFrame) && (404 == statusCode || 500 == statusCode)) {
                layoutError?.visibility = View.VISIBLE
            }
        }
    }




    /**
     * ACTION_DIAL opens the dialer with the number filled in and needs no CALL_PHONE permission,
     * unlike the ACTION_CALL intent in callPhoneNumber.
     */
    fun callPhone(phoneNum:String){
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:" + phoneNum)
        intent.data = data
        startActivity(intent)
    }

    /**
     * Acts when the fragment becomes hidden: if connected it reloads the argument URL, so the page
     * starts over the next time it is shown; offline it shows the error layout. Becoming visible
     * only reaches super.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (!isVisibleToUser) {
            if (NetUtils.isNetworkConnected()) {
                layoutError?.visibility = View.GONE
                webView?.loadUrl(url)
            }else{
                layoutError?.visibility = View.VISIBLE
            }
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * The pause, resume and destroy callbacks are passed to the NWebView before the fragment's own
     * handling.
     */
    override  fun onPause() {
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

    /**
     * Calls loadUrl, so it must run on the UI thread, as getCopy arranges. Only the first clip
     * item is read, and nothing happens without a primary clip.
     */
    fun getCopyNumber() {
        val cm = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (cm.hasPrimaryClip() && cm.primaryClip!= null) {
            val data = cm.primaryClip?.getItemAt(0)
            val text = data?.text
            // 转义后放入JS字符串字面量
            val escaped = text?.toString()?.replace("\\", "\\\\")?.replace("'", "\\'")
                    ?.replace("\n", "\\n")?.replace("\r", "\\r")

            webView?.loadUrl("javascript:copyNumber('" + escaped +"')")
        }
    }

    fun onTabReselected() {}

    /**
     * With CALL_PHONE held the number is dialed at once. Otherwise it is saved and the method
     * returns, after requestPermission has asked for the first missing permission; a grant then
     * calls this method again with the saved number.
     */
    fun callPhoneNumber(phoneNum:String) {
        if (phoneNum.length > 0) {
            requestPermission()
            val callPermission = context?.let { ContextCompat.checkSelfPermission(it, Manifest.permission.CALL_PHONE) }
            // Cleared on a grant so a later grant result does not redial an old number. With a
            // null context the check gives null, which is not GRANTED, so the number is kept.
            phoneToCall = if (callPermission == PackageManager.PERMISSION_GRANTED) null else phoneNum
            if (phoneToCall != null) return
            //直接拨打该号码
            val dialIntent = Intent(Intent.ACTION_CALL)
            val data = Uri.parse("tel:" + phoneNum)
            dialIntent.data = data
            startActivity(dialIntent)
        } else {
            MyToast.showText("号码不能为空")
        }
    }

    /**
     * Each call makes at most one request, with code 1, and then returns. The if covers only
     * requestPermissions, so when activity is null the method still returns without asking for
     * anything.
     */
    private fun requestPermission() {
        for (permission in permissions) {
            //已拥有该权限，继续检查下一个
            if (context != null && ContextCompat.checkSelfPermission(context!!, permission) == PackageManager.PERMISSION_GRANTED) {
                continue
                //如果没有授予该权限，就去提示用户请求
            }
            if (activity != null)
            requestPermissions(arrayOf(permission), 1)
            return
        }
    }

    /**
     * Only request code 1 is handled; any other code is ignored here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                // An interrupted request gives empty arrays; a grant dials the number kept by
                // callPhoneNumber, which asks for the next missing permission if there is one.
                if (grantResults.isEmpty()) return
                // Index 0 is enough because requestPermission asks for a single permission per
                // request.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    phoneToCall?.let { callPhoneNumber(it) }
                    return
                }
                // On a denial, a rationale flag of true re-requests through the dialog; false sends
                // the user to this app's settings screen with request code 2.
                var showRationale: Boolean? = activity?.let { ActivityCompat.shouldShowRequestPermissionRationale(it, permissions.get(0)) }
                // Neither dialog closes on an outside touch. Its button either runs
                // requestPermission again, which starts from the first permission still missing,
                // or opens this app's details screen.
                if (showRationale!!) {
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle("授权")
                    builder.setMessage("需要允许授权才可使用")
                    builder.setPositiveButton("去允许", object:DialogInterface.OnClickListener{
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            if (mDialog != null && mDialog!!.isShowing()) {
                                mDialog!!.dismiss()
                            }
                            requestPermission()
                        }
                    })
                    mDialog = builder.create()
                    mDialog!!.setCanceledOnTouchOutside(false)
                    mDialog!!.show()
                } else {
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle("授权")
                    builder.setMessage("需要允许授权才可使用")
                    builder.setPositiveButton("去授权", object:DialogInterface.OnClickListener{
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            if (mDialog != null && mDialog!!.isShowing()) {
                                mDialog!!.dismiss()
                            }
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", AMSConfigUtils.getPackageName(context), null)
                            startActivityForResult(intent, 2)
                        }
                    })
                    mDialog = builder.create()
                    mDialog!!.setCanceledOnTouchOutside(false)
                    mDialog!!.show()
                }
            }
        }
    }

        /**
         * Builds a new fragment instead of configuring this one, storing url under "URL" for
         * createView to read.
         */
        fun instance(url: String):Web1Fragment{
            val web1Fragment = Web1Fragment()
            val bundle = Bundle()
            bundle.putString("URL",url)
            web1Fragment.arguments = bundle
            return web1Fragment
        }

}
