/*
 * Opens a URL passed in through skipTo in an NWebView, sets the title bar from each page's title
 * and exposes a JavaScript bridge named android to the page. The WebViewClient records the page
 * now loading in pageUrl. Bridge calls run off the UI thread and read that value through isOwnHost
 * to decide whether the page may sign the user out or open the dialer. Lifecycle and back-key
 * handling go to the web view, so pages pause, resume and step back through their own history
 * before the activity closes.
 */
package com.sellario.easyliao.msg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellario.easyliao.R;
import com.sellario.easyliao.base.BaseActivity;
import com.sellario.easyliao.base.MyApplication;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.http.net.ConfigUtil;
import com.sellario.easyliao.utils.ActivityManageUtil;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.JudgeUtil;
import com.sellario.easyliao.utils.Keyboard;
import com.sellario.easyliao.utils.NameThreadFactory;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.view.MyToast;
import com.sellario.easyliao.view.TitleBar;
import com.sellario.easyliao.view.webview.NWebView;

import java.util.Objects;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebViewScanActivity extends BaseActivity {

    private static final String TAG = "WebViewScanActivity";

    private String url;
    /** The page now loading, set on the UI thread and read by the bridge thread. */
    private volatile String pageUrl;
    private TitleBar webTitle;
    private NWebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view_scan;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Keyboard.assistActivity(this);
    }

    @Override
    protected void initView() {
        // A single named thread used by back(); it is created here, so back() must not run before
        // initView.
        executor = new ScheduledThreadPoolExecutor(1,
                new NameThreadFactory(TAG));
        url = getIntent().getStringExtra("PATH_URL");
        // A missing or invalid PATH_URL extra falls back to a fixed article page.
        if (!JudgeUtil.INSTANCE.valid(url)){
            url = "http://articles.example/app/zhuanlanDetail.do?id=1311&reqtime=1575357042312&vcode" +
                    "=YOUR_VCODE";
        }
        webView = findViewById(R.id.web_view);
        webTitle = findViewById(R.id.web_title_bar);
        webView.loadUrl(url);

        webView.setWebViewClient(webViewClient);

        // Page scripts call the methods marked JavascriptInterface as android.methodName, and
        // those calls arrive on a WebView background thread, not the UI thread.
        webView.addJavascriptInterface(new Object() {
            @SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void reverseBack() {
                finish();
            }

            @SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void backLogin() {
                if (!isOwnHost()) {
                    return;
                }
                // Clears the stored requester token and chosen account, then opens MainActivity
                // from the application context and finishes all tracked activities.
                SpUtil.INSTANCE.getSpEditor().remove(Constant.INSTANCE.getUSER_REQUESTER_TOKEN())
                        .remove(Constant.INSTANCE.getUSER_CHOOSE_ACCOUNT()).apply();
                MainActivity.Companion.skipTo(MyApplication.app);
                ActivityManageUtil.INSTANCE.finishAllActivity();
            }

            @SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void callFrom(String mPhone) {
                if (isOwnHost()) {
                    callPhone(mPhone);
                }
            }

            @SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void clearCatch() {
                // WebView methods must run on the UI thread, so clearHistory is posted to the view
                // instead of being called on the bridge thread.
                webView.post(() -> webView.clearHistory());
            }

        }, "android");
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onresume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onpause();
        }
        super.onPause();
    }

    private void back() {
        // Instrumentation's synchronous key injection may not run on the main thread, so it runs
        // on the executor; the SecurityException it can throw is only printed.
        executor.execute(() -> {
            try {
                if (isFinishing()) {
                    return;
                }
                Instrumentation mInst = new Instrumentation();
                mInst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while the web view has history; only when no history is
        // left does the default handling close the activity.
        boolean isWebViewHasHistory = webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack();
        if (isWebViewHasHistory){
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.ondestory();
            webView = null;
        }
        super.onDestroy();
    }

    public static void skipTo(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewScanActivity.class);
        intent.putExtra("PATH_URL", url);
        activity.startActivity(intent);
    }

    /**
     * A scanned link may lead anywhere: only pages on the app's own server may sign out or open the
     * dialer through the bridge.
     */
    private boolean isOwnHost() {
        String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(ConfigUtil.INSTANCE.getBaseUrl()).getHost());
    }

    public void callPhone(String mPhone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        intent.setData(Uri.parse("tel:" + mPhone));
        startActivity(intent);
    }

    @NotNull
    @Override
    public String getTAG() {
        return TAG;
    }

    private ScheduledThreadPoolExecutor executor;
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded when each page starts, so the host check in isOwnHost follows the page that
            // is loading now.
            pageUrl = url;
            MyToast.Companion.showText("加载中...");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webTitle.setTitleContent(Objects.requireNonNull(view.getTitle()));
            MyToast.Companion.cancelToast();
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load of a page whose certificate fails validation instead of
            // going on with it.
            handler.cancel();
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

    };
}
