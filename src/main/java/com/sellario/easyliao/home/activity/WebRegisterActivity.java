/*
 * Hosts a full-screen NWebView for a URL passed in the launching Intent, with the title bar hidden
 * and the keyboard helper attached in onCreate. initView loads the page, installs a WebViewClient
 * that shows a loading toast on each page start, sets the title and cancels the toast when the
 * page finishes, and cancels loads with certificate errors. It also registers a JavaScript bridge
 * named "androidCall" through which the page can close the screen, log out, dial a number or clear
 * history. Resume, pause and destroy are passed on to the web view, and the back key steps through
 * web history before leaving.
 */
package com.sellario.easyliao.home.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellario.easyliao.R;
import com.sellario.easyliao.base.BaseActivity;
import com.sellario.easyliao.base.MyApplication;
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

public class WebRegisterActivity extends BaseActivity {

    private static final String TAG = "WebRegisterActivity";
    private NWebView webView;
    private ScheduledThreadPoolExecutor executor;
    private String url;
    private TitleBar webTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached once per creation, after the base setup done in super.onCreate.
        Keyboard.assistActivity(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view_scan;
    }

    @Override
    @NotNull
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void initView() {
        executor = new ScheduledThreadPoolExecutor(1, new NameThreadFactory(TAG));
        // The extra key must match the one written in skipTo.
        url = getIntent().getStringExtra("PATH_URL");
        // A missing or invalid URL is replaced by a fixed fallback address.
        if (!JudgeUtil.INSTANCE.valid(url)) {
            url = "http://mdev.example/app/zhuanlanDetail.do?id=1311&reqtime=1575357042312&vcode=VCODE_PLACEHOLDER";
        }
        webView = findViewById(R.id.web_view);
        webTitle = findViewById(R.id.web_title_bar);
        // The bar stays hidden, yet onPageFinished still writes each page title into it.
        webTitle.setVisibility(View.GONE);
        webView.loadUrl(url);
        webView.setWebViewClient(webViewClient);
        // Bridge methods are called on a WebView background thread; only clearCatch needs the UI
        // thread and posts itself there.
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void reverseBack() {
                finish();
            }

            @JavascriptInterface
            public void backLogin() {
                // Removes the token and chosen-account keys with an asynchronous apply, then
                // starts MainActivity from the application context before closing every tracked
                // activity.
                SpUtil.INSTANCE.getSpEditor()
                        .remove(Constant.INSTANCE.getUSER_REQUESTER_TOKEN())
                        .remove(Constant.INSTANCE.getUSER_CHOOSE_ACCOUNT())
                        .apply();
                MainActivity.Companion.skipTo(MyApplication.app);
                ActivityManageUtil.INSTANCE.finishAllActivity();
            }

            @JavascriptInterface
            public void callFrom(String number) {
                // ACTION_DIAL opens the dialer with the number filled in and places no call.
                callPhone(number);
            }

            @JavascriptInterface
            public void clearCatch() {
                runOnUiThread(() -> webView.clearHistory());
            }

            // Does the same as reverseBack: it closes this screen.
            @JavascriptInterface
            public void callOutClick() {
                finish();
            }

        }, "androidCall");
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
    }

    /**
     * A field initializer runs while the activity is constructed, so this client already exists
     * when initView passes it to setWebViewClient.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs for each page start, so following a link shows the toast again until that page
            // finishes.
            MyToast.Companion.showText("加载中...");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Objects.requireNonNull throws a NullPointerException if the view returns no title,
            // so a titled page is assumed here.
            webTitle.setTitleContent(Objects.requireNonNull(view.getTitle()));
            MyToast.Companion.cancelToast();
        }

        // Load errors are left unhandled, so the toast from onPageStarted is only cancelled if
        // onPageFinished still runs.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Do not load pages whose certificate fails validation
            handler.cancel();
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Both overloads defer to the base class, which returns null, so the WebView fetches
            // every resource itself.
            return super.shouldInterceptRequest(view, url);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        // Empty override; resource loads need no handling here.
        @Override
        public void onLoadResource(WebView view, String url) {

        }
    };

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
        executor.execute(() -> {
            try {
                if (isFinishing()) {
                    return;
                }
                Instrumentation inst = new Instrumentation();
                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history A then B, back returns to A and is consumed; at the first page the default
        // handling runs and the activity closes.
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Clearing the reference after teardown makes later lifecycle callbacks skip the web
            // view.
            webView.ondestory();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Only the URL is passed; the page title comes from the loaded page in onPageFinished.
     */
    public static void skipTo(Activity activity, String url) {
        Intent intent = new Intent(activity, WebRegisterActivity.class);
        intent.putExtra("PATH_URL", url);
        activity.startActivity(intent);
    }

    public void callPhone(String phoneNumber) {
        Intent intentPhone = new Intent(Intent.ACTION_DIAL);
        // The number is appended to the tel: scheme as given, with no check or encoding.
        intentPhone.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intentPhone);
    }
}
