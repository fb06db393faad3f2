/*
 * Robolectric tests for web pages shown as bottom tabs of MainActivity, and in MoreShowActivity,
 * each held by a WebFragment variant with a bridge named "androidCall". Menu entries can be added
 * to or shown in the server's menu before startMain, which waits until the server menu fills the
 * tab grid; tap then clicks a tab by its external name and waits for its fragment's view. The
 * bridge tests cover tab-bar visibility, keyboard focus, clipboard forwarding and dialling, and
 * check that copying and calling act only while the page last started is the tab's own link.
 * Permission prompts are answered through the host activity's shadow.
 */
package com.sellario.easyliao.web;

import static com.sellario.easyliao.web.WebPageTest.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.base.MyApplication;
import com.sellario.easyliao.call.Web1Fragment;
import com.sellario.easyliao.call.Web2Fragment;
import com.sellario.easyliao.call.Web3Fragment;
import com.sellario.easyliao.call.Web4Fragment;
import com.sellario.easyliao.call.WebFragment;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.home.model.MenuEntity;
import com.sellario.easyliao.more.activity.MoreShowActivity;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.view.tabview.NewTabVIew;
import com.sellario.easyliao.view.webview.NWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;

/** The server's web menu entries as tabs of MainActivity (call/Web*Fragment) and their JS bridge "androidCall". */
public class WebTabsTest extends AppTest {

    private static final String PHONE = "13912345678";

    private MainActivity startMain() {
        MainActivity.Companion.skipTo(MyApplication.app);
        // The application shadow captures the start intent, so MainActivity is built from the one
        // the app made.
        Intent intent = shadowOf(MyApplication.app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        NewTabVIew tabs = main.findViewById(R.id.main_tab_view);
        // More than two grid entries is taken as the sign that the server's menu has been applied.
        waitFor("server menu tabs", () -> tabs.tabItemGridview.getAdapter() != null && tabs.tabItemGridview.getAdapter().getCount() > 2);
        return main;
    }

    /** Taps the bottom tab with this name, as the user would, and returns its fragment once it has a view. */
    public static <T extends Fragment> T tap(MainActivity main, String name, Class<T> cls) {
        GridView grid = ((NewTabVIew) main.findViewById(R.id.main_tab_view)).tabItemGridview;
        // Matches adapter items by MenuEntity's external name; the first match wins.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((MenuEntity) grid.getAdapter().getItem(i)).getExternalName())) {
                // Uses child index i as the view for position i, which holds only while the grid
                // shows its items from position 0.
                grid.performItemClick(grid.getChildAt(i), i, i);
                // Waits until a fragment of exactly this class is attached and has built its view.
                waitFor("tab " + name, () -> fragment(main, cls) != null && fragment(main, cls).getView() != null);
                return fragment(main, cls);
            }
        }
        // Thrown when no tab in the grid has this name.
        throw new AssertionError("no tab " + name);
    }

    public static <T> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Compares exact classes, so a subclass is never returned in place of the class asked
            // for; returns null when nothing matches.
            if (cls == f.getClass()) {
                return cls.cast(f);
            }
        }
        return null;
    }

    private static NWebView web(Fragment f) {
        return f.getView().findViewById(R.id.call_out_web);
    }

    private static String link(String hash) {
        // Built like the page URL in WebPageTest: server base, fixed path, saved token, then the
        // hash.
        return server().baseUrl() + "webcall-app/app/view/?token=" + SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN()) + hash;
    }

    private static void addWebMenuEntry(String id, String name, String hash) {
        // The menu list is changed only under the state's lock.
        synchronized (server().state()) {
            // id and name are pasted into the JSON as they are, so they must not contain quotes.
            // The "{base}" part and "token=xxx" are not what gets loaded: the tabs are asserted to
            // load the real base URL and the saved token.
            server().state().menu.add(new JsonParser().parse("{\"id\":\"" + id + "\",\"externalName\":\"" + name
                    + "\",\"type\":\"0\",\"status\":\"0\",\"linkUrl\":\"{base}webcall-app/app/view/?token=xxx" + hash
                    + "\",\"icon\":\"\",\"unIcon\":\"\"}"));
        }
    }

    private static void showMenuEntry(String id) {
        synchronized (server().state()) {
            for (com.google.gson.JsonElement e : server().state().menu) {
                JsonObject o = e.getAsJsonObject();
                // Every entry with this id gets status "0", the same status given to added
                // entries; an unknown id leaves the menu unchanged.
                if (id.equals(o.get("id").getAsString())) {
                    o.addProperty("status", "0");
                }
            }
        }
    }

    @Test
    public void webTabLoadsMenuLinkWithToken() {
        loggedIn();
        MainActivity main = startMain();
        NWebView web = web(tap(main, "客户", WebFragment.class));
        assertEquals(link("#/list?type=customer"), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(web).getJavascriptInterface("androidCall"));
    }

    @Test
    public void bridgeHidesTabBarCopiesAndDials() throws Exception {
        loggedIn();
        shadowOf(MyApplication.app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        WebFragment tab = tap(main, "客户", WebFragment.class);
        NWebView web = web(tab);
        Object bridge = shadowOf(web).getJavascriptInterface("androidCall");
        NewTabVIew tabView = main.findViewById(R.id.main_tab_view);
        // Reports the tab's own link as the page that started, which the bridge checks before
        // acting on clipboard or dial requests.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);

        // callInClick hides the tab bar container and callOutClick shows it again.
        js(bridge, "callInClick");
        assertEquals(View.GONE, tabView.tabMenuContainer.getVisibility());
        js(bridge, "callOutClick");
        assertEquals(View.VISIBLE, tabView.tabMenuContainer.getVisibility());

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The apostrophe checks escaping: the loaded script must read copyNumber('139\'1234'), so
        // the quote does not end the JavaScript string early.
        clipboard.setPrimaryClip(ClipData.newPlainText("phone", "139'1234"));
        js(bridge, "getCopy");
        assertEquals("javascript:copyNumber('139\\'1234')", shadowOf(web).getLastLoadedUrl());

        // hideKeyboard turns off focus in touch mode on the web view, and showKeyboard turns it
        // back on.
        js(bridge, "hideKeyboard");
        assertFalse(web.isFocusableInTouchMode());
        js(bridge, "showKeyboard");
        assertTrue(web.isFocusableInTouchMode());

        // On this tab, callFrom first asks for confirmation; the call starts only after the
        // positive button is pressed and the looper is idled.
        js(bridge, "callFrom", PHONE);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + PHONE, call.getDataString());
    }

    @Test
    public void offlinePageShowsErrorLayoutAndTabBar() throws Exception {
        loggedIn();
        MainActivity main = startMain();
        WebFragment tab = tap(main, "客户", WebFragment.class);
        Object bridge = shadowOf(web(tab)).getJavascriptInterface("androidCall");
        NewTabVIew tabView = main.findViewById(R.id.main_tab_view);
        // The tab bar is hidden first so the test can see UnNetwork bring it back.
        js(bridge, "callInClick");

        // No active network info makes the device look offline.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        js(bridge, "UnNetwork");
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.layout_error).getVisibility());
        assertEquals(View.VISIBLE, tabView.tabMenuContainer.getVisibility());
    }

    @Test
    public void fourWebEntriesGetTheirTabsAndDialOnlyForTheirOwnSite() throws Exception {
        loggedIn();
        shadowOf(MyApplication.app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Showing entry 6 and adding entries 7 and 8 gives four web tabs, each held by its own
        // fragment class.
        showMenuEntry("6");
        addWebMenuEntry("7", "外呼计划", "#/plan");
        addWebMenuEntry("8", "报表", "#/report");
        MainActivity main = startMain();

        assertEquals(link("#/list?type=customer"), shadowOf(web(tap(main, "客户", WebFragment.class))).getLastLoadedUrl());
        assertEquals(link("#/dialing"), shadowOf(web(tap(main, "拨号", Web1Fragment.class))).getLastLoadedUrl());
        assertEquals(link("#/plan"), shadowOf(web(tap(main, "外呼计划", Web2Fragment.class))).getLastLoadedUrl());
        NWebView web = web(tap(main, "报表", Web3Fragment.class));
        assertEquals(link("#/report"), shadowOf(web).getLastLoadedUrl());

        Object bridge = shadowOf(web).getJavascriptInterface("androidCall");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // With a foreign page started, callFrom starts nothing.
        client.onPageStarted(web, "https://elsewhere.example/page", null);
        js(bridge, "callFrom", PHONE);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Back on the tab's own link, Web3Fragment dials at once, with no confirmation dialog.
        client.onPageStarted(web, link("#/report"), null);
        js(bridge, "callFrom", PHONE);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + PHONE, call.getDataString());
    }

    @Test
    public void eachWebTabCopiesForItsOwnSiteKeepsPageOnImageErrorAndDialsOncePermitted() throws Exception {
        loggedIn();
        // CALL_PHONE is withheld so that checkBridge can run the permission flow on every tab.
        shadowOf(MyApplication.app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        showMenuEntry("6");
        addWebMenuEntry("7", "外呼计划", "#/plan");
        MainActivity main = startMain();
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("phone", PHONE));

        checkBridge(main, tap(main, "客户", WebFragment.class));
        checkBridge(main, tap(main, "拨号", Web1Fragment.class));
        checkBridge(main, tap(main, "外呼计划", Web2Fragment.class));
        SpUtil.INSTANCE.putBoolean(Constant.INSTANCE.getIS_MORE(), false); // opened from the home tab: the page in the first slot
        // MoreShowActivity opened with this link hosts the page in a Web4Fragment.
        MoreShowActivity.Companion.skipTo(main, server().baseUrl() + "webcall-app/app/view/?token=xxx#/dialing");
        MoreShowActivity more = Robolectric.buildActivity(MoreShowActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor("web page", () -> fragment(more, Web4Fragment.class) != null && fragment(more, Web4Fragment.class).getView() != null);
        checkBridge(more, fragment(more, Web4Fragment.class));
    }

    /** The clipboard goes to the tab's own site only; a missing image keeps the page; without CALL_PHONE the call waits for the grant. */
    private static void checkBridge(FragmentActivity host, Fragment tab) throws Exception {
        NWebView web = web(tab);
        // The tab's own URL, remembered so it can be reported again after the foreign page.
        String page = shadowOf(web).getLastLoadedUrl();
        Object bridge = shadowOf(web).getJavascriptInterface("androidCall");
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "https://elsewhere.example/page", null);
        js(bridge, "getCopy");
        // On a foreign page, getCopy loads nothing, so the last loaded URL stays the tab's page.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, page, null);
        js(bridge, "getCopy");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:copyNumber("));

        // A proxy request whose isForMainFrame is false makes the 404 a sub-resource error. Every
        // other method returns null, so only methods with object return types can be called on it
        // safely.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null);
        client.onReceivedHttpError(web, image, new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        // The page stays; the error layout is shown only for main-frame failures.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.layout_error).getVisibility());

        shadowOf(MyApplication.app).denyPermissions(Manifest.permission.CALL_PHONE);
        dial(tab, bridge);
        // A cancelled result with no data must leave the call pending, and the next dial has to
        // prompt again.
        shadowOf(host).receiveResult(prompt(host), Activity.RESULT_CANCELED, null); // interrupted: empty arrays
        dial(tab, bridge);
        Intent prompt = prompt(host);
        shadowOf(MyApplication.app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant must not bring up any new dialog, so the count is taken before it and compared
        // after.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The extras use the names and results keys of the system permission prompt, granting
        // CALL_PHONE just as that prompt would report it.
        shadowOf(host).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CALL_PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + PHONE, call.getDataString());
    }

    /** The system's prompt for CALL_PHONE was started, and no call. */
    private static Intent prompt(FragmentActivity host) {
        // The permission asked for is CALL_PHONE, the next started activity is the system prompt,
        // and nothing follows it, so no call has been made.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        Intent prompt = shadowOf(host).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", prompt.getAction());
        assertNull(shadowOf(host).getNextStartedActivity());
        return prompt;
    }

    private static void dial(Fragment tab, Object bridge) throws Exception {
        js(bridge, "callFrom", PHONE);
        // Only WebFragment confirms with a dialog before dialling; the other tab fragments dial
        // straight away.
        if (tab instanceof WebFragment) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }
}
