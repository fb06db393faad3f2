/*
 * Drives the message centre's scan button under Robolectric: each test opens the message tab
 * through the MsgTest base, taps scan, answers the scanner activity with a decoded text and checks
 * which screen the app starts next. A link leads to the web-view screen, which loads it and
 * reports the scan to the stub server. A login code and other text lead to their own screens and
 * post no scan log. The last test calls the page's JavaScript bridge directly, checking that
 * dialing and sign-out act only while the page comes from the stub server's base URL.
 */
package com.sellario.easyliao.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellario.easyliao.R;
import com.sellario.easyliao.msg.activity.ScanActivity;
import com.sellario.easyliao.msg.activity.ScanTextActivity;
import com.sellario.easyliao.msg.activity.WebViewScanActivity;
import com.sellario.easyliao.msg.fragment.AllMsgFragment;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.DeviceUtil;
import com.sellario.easyliao.utils.SpUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

/** What the message centre does with the scanner's result. */
public class ScanTest extends MsgTest {

    /** Taps "扫一扫" and answers the scanner screen it starts with text, as the scanner would. */
    private Intent scan(AllMsgFragment centre, String text) {
        // The tap makes the main activity start the scanner for a result, which the loop below
        // then finds among the recorded starts.
        centre.getView().findViewById(R.id.tv_scan).performClick();
        ShadowActivity shadow = shadowOf(main.get());
        Intent scanner;
        // Other screens started for a result before the scanner are skipped by class name; if the
        // scanner never started, the queue runs dry and reading .intent off the empty result
        // throws, failing the test there.
        do {
            scanner = shadow.getNextStartedActivityForResult().intent;
        } while (!CaptureActivity.class.getName().equals(scanner.getComponent().getClassName()));
        // The text goes back as RESULT_OK under the "codedContent" extra, so the main activity
        // routes it as a real scan; the next plain start it makes is the screen chosen for that
        // text.
        shadow.receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("codedContent", text));
        return shadow.getNextStartedActivity();
    }

    @Test
    public void scannedLinkOpensInTheWebViewAndIsLogged() {
        AllMsgFragment centre = openMessageTab();
        String link = "https://www.example.com/app/download?from=scan";
        Intent next = scan(centre, link);
        assertEquals(WebViewScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getStringExtra("PATH_URL"));
        WebViewScanActivity page = launch(WebViewScanActivity.class, next).get();
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The log is posted off the main thread, so the stub server's state is polled until an
        // entry arrives.
        await("the scan logged", () -> !state().scans.isEmpty());
        JsonObject log = state().scans.get(0);
        assertEquals(link, log.get("url").getAsString());
        assertEquals("Android", log.get("system").getAsString());
        // The device id must equal the app's own DeviceUtil value, and the user id the user logged
        // in by the base class.
        assertEquals(DeviceUtil.INSTANCE.getAppDeviceId(), log.get("deviceId").getAsString());
        assertEquals(USER, log.get("userId").getAsString());
    }

    @Test
    public void loginCodeAndPlainTextOpenTheirScreens() {
        AllMsgFragment centre = openMessageTab();
        // A text of "1" is expected to open ScanActivity, whose close button must finish it.
        Intent login = scan(centre, "1");
        assertEquals(ScanActivity.class.getName(), login.getComponent().getClassName());
        ScanActivity sheet = launch(ScanActivity.class, login).get();
        sheet.findViewById(R.id.tv_scan_close).performClick();
        assertTrue(sheet.isFinishing());

        // A Wi-Fi style string is neither a link nor that code, so it must be shown verbatim in
        // ScanTextActivity.
        Intent text = scan(centre, "WIFI:S:office;P:12345678;;");
        assertEquals(ScanTextActivity.class.getName(), text.getComponent().getClassName());
        ScanTextActivity shown = launch(ScanTextActivity.class, text).get();
        assertEquals("WIFI:S:office;P:12345678;;", ((TextView) shown.findViewById(R.id.web_text)).getText().toString());
        // Neither of these two scans may post a scan log.
        assertTrue(state().scans.isEmpty());
    }

    /** Calls a method of the page's "android" bridge as the page's script would. */
    private static void callBridge(WebView web, String method, Object... args) throws ReflectiveOperationException {
        // The bridge is looked up by the name it was registered under, so a different name there
        // makes this return nothing usable.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                // getMethods lists only public methods, but the bridge's class itself may not be
                // public; without this, invoke could throw IllegalAccessException.
                m.setAccessible(true);
                // Each public method with that name is invoked with the same arguments, so
                // overloads of differing parameters would make invoke throw.
                m.invoke(bridge, args);
            }
        }
    }

    @Test
    public void onlyTheAppsOwnPagesSignOutOrDial() throws ReflectiveOperationException {
        AllMsgFragment centre = openMessageTab();
        String link = "https://www.example.com/app/download?from=scan";
        WebViewScanActivity page = launch(WebViewScanActivity.class, scan(centre, link)).get();
        WebView web = page.findViewById(R.id.web_view);
        // Robolectric's WebView loads nothing, so the page start is fired by hand; the client sees
        // the outside link as the current page.
        shadowOf(web).getWebViewClient().onPageStarted(web, link, null);
        // Clearing leaves only what the bridge calls themselves start.
        shadowOf(page).clearNextStartedActivities();
        callBridge(web, "callFrom", "4008001234");
        callBridge(web, "backLogin");
        // From an outside page, dialing starts nothing and sign-out leaves the saved token in
        // place.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNotNull(SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN()));

        // a page of the app's own server still dials
        shadowOf(web).getWebViewClient().onPageStarted(web, server().baseUrl() + "web/contact", null);
        callBridge(web, "callFrom", "4008001234");
        Intent dial = shadowOf(page).getNextStartedActivity();
        // From the server's own page the call opens the dialer with a tel: URI carrying the same
        // number.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }
}
