/*
 * Shows a URL handed in through the launching Intent, either as an image in a scrolling ImageView
 * or as a page in an NWebView, under a title bar. skipTo sets a preference flag and starts the
 * activity with URL and title extras; initView reads them, picks the display path from the URL
 * suffix, and registers a JavaScript bridge named "android" through which the page can close the
 * screen, log the user out, open the dialer or clear history. Resume, pause and destroy are passed
 * on to the web view, and the back key walks web history before leaving.
 */
package com.sellario.easyliao.home.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.sellario.easyliao.R;
import com.sellario.easyliao.base.BaseActivity;
import com.sellario.easyliao.base.MyApplication;
import com.sellario.easyliao.utils.ActivityManageUtil;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.JudgeUtil;
import com.sellario.easyliao.utils.NameThreadFactory;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.utils.UrlUtil;
import com.sellario.easyliao.view.MyToast;
import com.sellario.easyliao.view.TitleBar;
import com.sellario.easyliao.view.webview.NWebView;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BannerWebActivity extends BaseActivity {

    private static final String TAG = "BannerWebActivity";
    /**
     * Set to null in onDestroy, which is why every lifecycle method checks it first.
     */
    private NWebView mWebView;
    private ScheduledThreadPoolExecutor executor;
    private String url;
    private TitleBar webTitle;
    private ScrollView svBanner;
    private ImageView ivBanner;
    private String title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_banner;
    }

    @Override
    @NotNull
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void initView() {
        executor = new ScheduledThreadPoolExecutor(1, new NameThreadFactory(TAG));
        // These extra keys must match the ones written in skipTo.
        url = getIntent().getStringExtra("PATH_URL");
        title = getIntent().getStringExtra("URL_TITLE");
        // A missing or invalid URL is replaced by a fixed fallback address rather than ending the
        // screen.
        if (!JudgeUtil.INSTANCE.valid(url)) {
            url = "http://mdev.example/app/zhuanlanDetail.do?id=1311&reqtime=1575357042312&vcode=VCODE_PLACEHOLDER";
        }
        mWebView = findViewById(R.id.web_view_banner);
        webTitle = findViewById(R.id.web_title_banner);
        svBanner = findViewById(R.id.sv_banner);
        ivBanner = findViewById(R.id.iv_banner);
        // The title is optional; when null the title bar keeps whatever its layout sets.
        if (title != null) webTitle.setTitleContent(title);
        // Returning here leaves both views unloaded and skips the bridge registration below, so
        // the screen shows nothing usable.
        if (!UrlUtil.INSTANCE.isUrlPrefix(url)) {
            MyToast.Companion.showText("跳转路径不对");
            return;
        }
        // Image URLs go to Glide inside the scroll view and hide the web view; any other URL is
        // loaded as a page.
        if (UrlUtil.INSTANCE.isImageSuffix(url)) {
            mWebView.setVisibility(View.GONE);
            svBanner.setVisibility(View.VISIBLE);
            Glide.with(this).load(url).into(ivBanner);
        } else {
            mWebView.setVisibility(View.VISIBLE);
            svBanner.setVisibility(View.GONE);
            mWebView.loadUrl(url);
        }

        // Registered even in image mode, on the hidden web view. Bridge methods are called from a
        // WebView background thread, not the main thread.
        mWebView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void reverseBack() {
                finish();
            }

            @JavascriptInterface
            public void backLogin() {
                // Removes the token and chosen-account keys with apply, which writes
                // asynchronously, then starts MainActivity from the application context before
                // closing every tracked activity.
                SpUtil.INSTANCE.getSpEditor()
                        .remove(Constant.INSTANCE.getUSER_REQUESTER_TOKEN())
                        .remove(Constant.INSTANCE.getUSER_CHOOSE_ACCOUNT())
                        .apply();
                MainActivity.Companion.skipTo(MyApplication.app);
                ActivityManageUtil.INSTANCE.finishAllActivity();
            }

            @JavascriptInterface
            public void callFrom(String number) {
                // ACTION_DIAL only fills the dialer with the number and places no call.
                callPhone(number);
            }

            @JavascriptInterface
            public void clearCatch() {
                // WebView methods must run on the UI thread, so the call is posted there from the
                // bridge thread.
                runOnUiThread(() -> mWebView.clearHistory());
            }

        }, "android");
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        if (mWebView != null) {
            mWebView.onresume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mWebView != null) {
            mWebView.onpause();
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
        // With history A then B, back returns to A and is consumed; at A, or in image mode where
        // the page has no history, the default handling runs and the screen closes.
        if (mWebView != null && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Clearing the reference after teardown makes any later callback skip the web view.
            mWebView.ondestory();
            mWebView = null;
        }
        super.onDestroy();
    }

    public static void skipTo(Activity activity, String url, String title) {
        // Stores true under the IS_SHOW preference key before launching.
        SpUtil.INSTANCE.putBoolean(Constant.INSTANCE.getIS_SHOW(), true);
        Intent intent = new Intent(activity, BannerWebActivity.class);
        intent.putExtra("PATH_URL", url);
        intent.putExtra("URL_TITLE", title);
        activity.startActivity(intent);
    }

    public void callPhone(String phoneNumber) {
        Intent intentPhone = new Intent(Intent.ACTION_DIAL);
        // The number is appended to the tel: scheme as given, with no check or encoding.
        intentPhone.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intentPhone);
    }
}
