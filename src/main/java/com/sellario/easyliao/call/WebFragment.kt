/*
 * Hosts a WebView tab that loads the URL passed under the "URL" argument and exposes a bridge
 * object named androidCall to the page's scripts. Through the bridge, the page hides or shows the
 * host activity's tab bar, asks for a phone call, receives clipboard text, and reports offline
 * state. Bridge methods run on a WebView background thread, so several of them post view work
 * through runOnUiThread. Load failures reported by the WebViewClient and WebChromeClient show
 * layoutError, whose reload button loads the URL again. A call request passes through confirmCall
 * and then callPhoneNumber, which keeps the number in phoneToCall until onRequestPermissionsResult
 * reports a grant.
 */
package com.sellario.easyliao.call

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.ClipboardManager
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
import android.support.annotation.RequiresApi
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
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

class WebFragment : BaseFragment() {
    private val TAG = "WebFragment"
    private var webView: NWebView? = null
    private var btnReload: Button? = null
    var layoutError: ConstraintLayout? = null
    private var url: String? = null

    // The page now loading, set in onPageStarted and read by the bridge's background thread.
    @Volatile
    private var currentPageUrl: String? = null

    /**
     * Only message 1 is handled; the back-key listener in initData sends it, and it makes the
     * WebView step back one page in its history.
     */
    private val handler = object : Handler() {
        override fun handleMessage(message: Message) {
            if (message.what == 1) {
                webViewGoBack()
            }
        }
    }

    private fun webViewGoBack() {
        webView!!.goBack()
    }

    /**
     * requestPermission walks this array in this order and asks for just the first permission that
     * is missing.
     */
    private var permissions = arrayOf(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE)

    /**
     * Keeps the last denial dialog so its own button handler can dismiss it before re-requesting
     * or opening settings.
     */
    private var mDialog: AlertDialog? = null

    // The number waiting for CALL_PHONE; onRequestPermissionsResult dials it once granted.
    private var phoneToCall: String? = null

    fun instance(): WebFragment {
        return WebFragment()
    }

    /**
     * createView reads "URL" from arguments, which must be non-null, so a fragment needs to be
     * built by this factory to load a page.
     */
    fun instance(url: String): WebFragment {
        val f = WebFragment()
        val bundle = Bundle()
        bundle.putString("URL", url)
        f.arguments = bundle
        return f
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        webView = parentView.findViewById(R.id.call_out_web)
        layoutError = parentView.findViewById(R.id.layout_error)
        btnReload = parentView.findViewById(R.id.btn_reload)

        url = arguments!!.getString("URL")
        webView?.settings?.javaScriptEnabled = true
        webView?.webViewClient = webViewClient
        webView?.webChromeClient = webChromeClient
        webView?.loadUrl(url)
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun initData(savedInstanceState: Bundle?) {
        // Relies on createView having already assigned webView. The name "androidCall" is what
        // page scripts use to reach JsObject.
        webView!!.addJavascriptInterface(JsObject(), "androidCall")
        // While history exists, both the down and up events of BACK are consumed, but goBack is
        // posted only on ACTION_DOWN, so one press steps back one page. With no history the key
        // falls through to the activity.
        webView!!.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && webView!!.canGoBack()) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    handler.sendEmptyMessage(1)
                }
                true
            } else {
                false
            }
        }
    }

    /**
     * Hides the keyboard using the token of whatever view has focus in the activity, and only
     * while the input method is active.
     */
    private fun hintKbTwo() {
        val imm = context?.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive && activity?.currentFocus != null) {
            if (activity?.currentFocus!!.windowToken != null) {
                imm.hideSoftInputFromWindow(activity?.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    /**
     * Uses the WebView's own window token instead of the focused view's token; the bridge's
     * hideKeyboard calls this.
     */
    private fun closeInputMethod() {
        val imm = context?.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(webView?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Uses the decor view's token, so the focused view does not matter, and unlike the two methods
     * above it skips the isActive check.
     */
    fun hideInput() {
        val imm = activity?.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = activity?.window?.peekDecorView()!!
        imm.hideSoftInputFromWindow(view.windowToken, 0) //强制隐藏键盘
    }

    override fun getTAG(): String {
        return TAG
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so unlike callPhoneNumber it
     * needs no CALL_PHONE grant.
     */
    fun callPhone(phoneNum: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }

    /**
     * The IS_SHOW preference decides the host type in callInClick, callOutClick and UnNetwork:
     * true casts the activity to MoreShowActivity, false to MainActivity.
     */
    inner class JsObject {
        @JavascriptInterface
        fun callInClick() {
            if (SpUtil.getBoolean(Constant.IS_SHOW, false)) {
                (getActivity() as MoreShowActivity).hideTab()
            } else {
                (getActivity() as MainActivity).hideTab()
            }
        }

        @JavascriptInterface
        fun callOutClick() {
            if (SpUtil.getBoolean(Constant.IS_SHOW, false)) {
                (getActivity() as MoreShowActivity).showTab()
            } else {
                (getActivity() as MainActivity).showTab()
            }
        }

        @JavascriptInterface
        fun callFrom(phone: String?) {
            // A null number is ignored. The confirmation dialog has to be built on the UI thread,
            // so the call is posted there.
            if (phone != null) {
                activity?.runOnUiThread {
                    confirmCall(phone)
                }
            }
        }

        @JavascriptInterface
        fun getCopy() {
            // Only a page on the host of the tab's URL gets the clipboard.
            val host = Uri.parse(currentPageUrl ?: return).host
            // Hosts that differ only in letter case still match. If no page has started yet
            // (currentPageUrl is null) or url is null, the method returns without touching the
            // clipboard.
            if (!Uri.parse(url ?: return).host.equals(host, ignoreCase = true)) return
            activity?.runOnUiThread {
                getCopyNumber()
            }
        }

        @RequiresApi(Build.VERSION_CODES.O)
        @JavascriptInterface
        fun hideKeyboard() {
            // Turning off focusable-in-touch-mode stops taps on the page from raising the
            // keyboard, and closeInputMethod then dismisses a keyboard that is already open.
            MyToast.showText("隐藏键盘")
            webView?.isFocusableInTouchMode = false
            closeInputMethod()
        }

        @JavascriptInterface
        fun showKeyboard() {
            MyToast.showText("显示键盘")
            webView?.isFocusableInTouchMode = true
        }

        @JavascriptInterface
        fun UnNetwork() {
            // When offline, the error layout is shown and the tab bar is brought back; when
            // online, only the error layout is hidden.
            if (!NetUtils.isNetworkConnected()) {
                activity?.runOnUiThread {
                    layoutError?.visibility = View.VISIBLE
                }
                if (SpUtil.getBoolean(Constant.IS_SHOW, false)) {
                    (getActivity() as MoreShowActivity).showTab()
                } else {
                    (getActivity() as MainActivity).showTab()
                }
            } else {
                activity?.runOnUiThread {
                    layoutError?.visibility = View.GONE
                }
            }
        }

        @JavascriptInterface
        fun reverseBack() {

        }
    }

    /**
     * Hands the text of the first item of the primary clip to the page function copyNumber. For
     * example, clipboard text It's becomes It\'s inside the literal. A clip item without text
     * makes number null, so the page receives the string 'null'.
     */
    fun getCopyNumber() {
        val clipboard = context?.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard.hasPrimaryClip()) {
            if (clipboard.primaryClip != null) {
                val item = clipboard.primaryClip!!.getItemAt(0)
                // escape so the clipboard text stays inside the JS string literal
                val number = item.text?.toString()?.replace("\\", "\\\\")?.replace("'", "\\'")
                webView?.loadUrl("javascript:copyNumber('$number')")
            }
        }
    }

    /**
     * onPause, onResume and onDestroy each forward to NWebView's matching method before calling
     * super.
     */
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

    /**
     * When the tab stops being visible, it reloads url if a connection exists, or shows the error
     * layout if not; becoming visible changes nothing here.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (!isVisibleToUser) {
            if (NetUtils.isNetworkConnected()) {
                layoutError?.visibility = View.GONE
                webView?.loadUrl(url)
            } else {
                layoutError?.visibility = View.VISIBLE
            }
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * requestPermission may ask for any missing permission, but only CALL_PHONE decides the
     * outcome. Example: storage missing and CALL_PHONE granted means storage is requested,
     * phoneToCall is cleared, and the call is placed at once. With CALL_PHONE missing, the number
     * is kept and the method returns; onRequestPermissionsResult calls back in after a grant.
     */
    fun callPhoneNumber(phoneNum: String) {
        if (phoneNum.isNotEmpty()) {
            requestPermission()
            val callPermission = context?.let { ContextCompat.checkSelfPermission(it, Manifest.permission.CALL_PHONE) }
            phoneToCall = if (callPermission == PackageManager.PERMISSION_GRANTED) null else phoneNum
            if (phoneToCall != null) return
            val intent = Intent(Intent.ACTION_CALL)
            val data = Uri.parse("tel:$phoneNum")
            intent.data = data
            startActivity(intent)
        } else {
            MyToast.showText("号码不能为空")
        }
    }

    /**
     * Returns with no context. An empty number skips the dialog and goes straight to
     * callPhoneNumber, which shows the empty-number toast.
     */
    private fun confirmCall(phoneNum: String) {
        val ctx = context ?: return
        if (phoneNum.isEmpty()) {
            callPhoneNumber(phoneNum)
            return
        }
        AlertDialog.Builder(ctx)
                .setTitle("拨打电话")
                .setMessage(phoneNum)
                .setPositiveButton("拨打") { _, _ -> callPhoneNumber(phoneNum) }
                .setNegativeButton("取消", null)
                .show()
    }

    /**
     * Stops at the first permission not granted and requests it alone with code 1. A null context
     * counts as not granted, and a null activity still ends the loop without a request.
     */
    private fun requestPermission() {
        for (permission in permissions) {
            if (context == null || ContextCompat.checkSelfPermission(context!!, permission) != PackageManager.PERMISSION_GRANTED) {
                if (activity != null) requestPermissions(arrayOf(permission), 1)
                break
            }
        }
    }

    /**
     * Only request code 1 is handled here; the settings screen opened with code 2 returns
     * elsewhere.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                // An interrupted request gives empty arrays; a grant dials the number kept by
                // callPhoneNumber, which asks for the next missing permission if there is one.
                if (grantResults.isEmpty()) return
                // A grant re-enters callPhoneNumber only when a number is waiting; each re-entry
                // requests the next missing permission, so several prompts can follow one call.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    phoneToCall?.let { callPhoneNumber(it) }
                    return
                }
                val showRationale = if (activity != null) {
                    ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permissions[0])
                } else {
                    null
                }
                // The permission was denied. A true rationale means the user may still be asked
                // again, so the dialog re-requests. Otherwise the system will not show the prompt,
                // so the user is sent to the app's settings page.
                if (showRationale!!) {
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle("授权").setMessage("需要允许授权才可使用").setPositiveButton("去允许", DialogInterface.OnClickListener { _, _ ->
                        if (mDialog != null && mDialog!!.isShowing) {
                            mDialog!!.dismiss()
                        }
                        requestPermission()
                    })
                    mDialog = builder.create()
                    mDialog!!.setCanceledOnTouchOutside(false)
                    mDialog!!.show()
                } else {
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle("授权").setMessage("需要允许授权才可使用").setPositiveButton("去授权", DialogInterface.OnClickListener { _, _ ->
                        if (mDialog != null && mDialog!!.isShowing) {
                            mDialog!!.dismiss()
                        }
                        // Opens the system app-details settings page for this package, where a
                        // permission the system will no longer prompt for can be turned on.
                        val packageURI = Uri.fromParts("package", AMSConfigUtils.getPackageName(context), null)
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)
                        startActivityForResult(intent, 2)
                    })
                    mDialog= builder.create()
                    mDialog!!.setCanceledOnTouchOutside(false)
                    mDialog!!.show()
                }
            }
        }
    }

    /**
     * Below API 23 there is no onReceivedHttpError, so the title is the only signal: a title
     * containing 404, 500 or Error shows the error layout.
     */
    private val webChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//android 6.0以下
                if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                    layoutError?.visibility = View.VISIBLE
                }
            }
        }
    }

    private val webViewClient = object : WebViewClient() {

        // Only DNS lookup, connection and timeout failures show the error layout; other error
        // codes leave the page as it is.
        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                layoutError?.visibility = View.VISIBLE
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse) {
            super.onReceivedHttpError(view, request, errorResponse)
            val errorCode = errorResponse.statusCode
            // Only HTTP 404 and 500 of the page itself show the error layout. Other status codes
            // and failing sub-resources (images, favicon) are left to the page.
            if ((request == null || request.isForMainFrame) && (404 == errorCode || 500 == errorCode)) {
                layoutError?.visibility = View.VISIBLE
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
        }

        // Records the starting URL for the host check in getCopy.
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            currentPageUrl = url
        }
    }

    /**
     * Injects a script that sets an onclick on every img element present at that moment; each
     * click passes the image's src to window.imgListener.clickImage.
     */
    private fun addImageClickListener() {
        webView?.loadUrl("javascript:(function(){" +
                "var pics = document.getElementsByTagName(\"img\");" +
                "for(var i=0;i<pics.length;i++) {" +
                " pics[i].onclick=function() {" +
                " window.imgListener.clickImage(this.src);" +
                " }" +
                " }" +
                " })()")
    }

    /**
     * The layout must contain the call_out_web, layout_error and btn_reload ids that createView
     * looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_home_call_out
    }

    fun onTabReselected() {

    }

}
