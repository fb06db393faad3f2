/*
 * Robolectric tests for WebViewCommonActivity and its JavaScript bridge named "android", checked
 * against what the server from server() records in its state. Each test logs in and opens the page
 * through skipTo, so the activity is built from the intent the app itself starts. It then calls
 * bridge methods through js(), which idles the main looper so that queued work has finished before
 * the assertions run. The call tests steer the outcome with granted permissions, the SIM state and
 * the "isFirst" flag. The upload tests seed a recording file and a saved log entry that points at
 * it, then read back the newest call record or audio log the server kept.
 */
package com.sellario.easyliao.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.base.MyApplication;
import com.sellario.easyliao.crm.fragment.CRMFragment;
import com.sellario.easyliao.crm.model.RecordLogBean;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.utils.TimeUtil;
import com.sellario.easyliao.view.tabview.NewTabVIew;
import com.sellario.easyliao.view.webview.NWebView;
import com.sellario.easyliao.view.webview.WebViewCommonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The common web page (WebViewCommonActivity) and its JS bridge "android", against the stand-in server. */
public class WebPageTest extends AppTest {

    /**
     * One number is used for dialling, for the saved log entries and for the recording file names,
     * so the expected "tel:" URI and the entries the app looks up all agree.
     */
    private static final String PHONE = "13912345678";

    /** Opens the page the way the app's screens do (skipTo) and returns it once the recording switch has been asked. */
    private WebViewCommonActivity open(String url) {
        WebViewCommonActivity.skipTo(MyApplication.app, url);
        // skipTo only starts an intent; the application shadow captures it, so the activity is
        // built from exactly that intent, extras included.
        Intent intent = shadowOf(MyApplication.app).getNextStartedActivity();
        WebViewCommonActivity activity = Robolectric.buildActivity(WebViewCommonActivity.class, intent).setup().get();
        // The tests rely on the recording-switch answer being known before any bridge call;
        // callFrom's first-call notice, for example, depends on the switch being on.
        waitFor("recording switch query", () -> server().state().called("GET", "/audio/switch-status/query"));
        // Runs whatever the switch response left queued on the main thread before the activity is
        // handed to the test.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static NWebView web(WebViewCommonActivity activity) {
        return activity.findViewById(R.id.web_view);
    }

    /** Calls a bridge method by name, as the page's JavaScript would. */
    static void js(Object bridge, String name, Object... args) throws Exception {
        // getMethods lists public methods, inherited ones included, and only methods annotated
        // with @JavascriptInterface count, as for a real page. If two overloads have the same
        // argument count, the first one listed wins.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                // Reflection cannot invoke a public method declared in a non-public class unless
                // it is made accessible first.
                m.setAccessible(true);
                m.invoke(bridge, args);
                // Bridge methods may hand work to the main thread; idling here lets the caller
                // assert on the results straight away.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // A renamed or unannotated bridge method fails the test here instead of being skipped
        // silently.
        fail("no bridge method " + name);
    }

    private static String pageUrl(String hash) {
        // The tests assert this against the URL the page actually loaded: server base, fixed path,
        // the token saved at login, then the hash. For example, "#/list?type=customer" ends up
        // right after the token.
        return server().baseUrl() + "webcall-app/app/view/?token=" + SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN()) + hash;
    }

    private static JsonObject lastCallRecord() {
        // Returns the newest call record, or null when none has arrived yet.
        List<JsonObject> records = server().state().callRecords;
        // Size and last element are read under the state's lock, so they agree as long as writers
        // take the same lock.
        synchronized (server().state()) {
            return records.isEmpty() ? null : records.get(records.size() - 1);
        }
    }

    private static File recording(String name, int size) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Recordings/Call");
        // The result of mkdirs is ignored, since it is false when an earlier test already made the
        // directory.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes size zero bytes; only the length matters, and a size of 0 gives the empty
            // file that the server refuses.
            out.write(new byte[size]);
        }
        return f;
    }

    /**
     * Each test passes the same id here as the fourth argument of its bridge call, which pairs the
     * bridge call with this file.
     */
    private static void saveLogEntry(String recordIds, File file) {
        RecordLogBean bean = new RecordLogBean();
        bean.setCalledNumber(PHONE);
        // The call time is "now", formatted by TimeUtil.timeStr.
        bean.setCallTime(TimeUtil.INSTANCE.timeStr(System.currentTimeMillis()));
        bean.setRecordIds(recordIds);
        bean.setFilePath(file.getAbsolutePath());
        SpUtil.INSTANCE.putLogList(Collections.singletonList(bean));
    }

    @Test
    public void crmShortcutOpensPageWithJavaScriptAndBridge() {
        loggedIn();
        MainActivity.Companion.skipTo(MyApplication.app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(MyApplication.app).getNextStartedActivity()).setup().get();
        NewTabVIew tabs = main.findViewById(R.id.main_tab_view);
        // More than two grid entries is taken as the sign that the server's menu has been applied.
        waitFor("server menu tabs", () -> tabs.tabItemGridview.getAdapter() != null && tabs.tabItemGridview.getAdapter().getCount() > 2);
        CRMFragment crm = WebTabsTest.tap(main, "CRM", CRMFragment.class);
        // Empties the application's queue of started activities, so earlier starts cannot be
        // mistaken for the one caused by the click.
        shadowOf(MyApplication.app).clearNextStartedActivities();

        crm.getView().findViewById(R.id.tv_client).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewCommonActivity.class.getName(), intent.getComponent().getClassName());
        NWebView web = web(Robolectric.buildActivity(WebViewCommonActivity.class, intent).setup().get());
        assertEquals(pageUrl("#/list?type=customer"), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(web).getJavascriptInterface("android"));
    }

    @Test
    public void bridgeClosesClearsHistoryAndLogsOut() throws Exception {
        loggedIn();
        // A chosen account is stored first so that backLogin can be seen to clear it.
        SpUtil.INSTANCE.putString(Constant.INSTANCE.getUSER_CHOOSE_ACCOUNT(), "{\"userId\":\"13800000000\"}");
        WebViewCommonActivity activity = open(pageUrl("#/userAgreement"));
        Object bridge = shadowOf(web(activity)).getJavascriptInterface("android");

        js(bridge, "clearCatch");
        assertTrue(shadowOf(web(activity)).wasClearHistoryCalled());

        js(bridge, "reverseBack");
        assertTrue(activity.isFinishing());

        js(bridge, "backLogin");
        // After backLogin, both the token and the chosen account read back as empty strings.
        assertEquals("", SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN()));
        assertEquals("", SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_CHOOSE_ACCOUNT()));
        Intent next = shadowOf(MyApplication.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void callFromShowsRecordingNoticeOnceThenDials() throws Exception {
        loggedIn();
        // Every needed permission is granted up front, so only the one-time notice stands between
        // callFrom and dialling.
        shadowOf(MyApplication.app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the SIM ready, callFrom does not take the no-SIM failure path.
        shadowOf((TelephonyManager) MyApplication.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        WebViewCommonActivity activity = open(pageUrl("#/list?type=customer"));
        Object bridge = shadowOf(web(activity)).getJavascriptInterface("android");

        // recording upload is on ("0") and this is the first call: the notice shows instead of dialling
        js(bridge, "callFrom", PHONE, "d1", "customer", "r1");
        PopupWindow popup = shadowOf(MyApplication.app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        // While the notice is showing, no activity at all has been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        popup.getContentView().findViewById(R.id.adds_btn).performClick();
        assertFalse(popup.isShowing());

        // Once the notice has been shown and dismissed, the same call goes straight to dialling.
        js(bridge, "callFrom", PHONE, "d1", "customer", "r1");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + PHONE, call.getDataString());
    }

    @Test
    public void callFromBeforeTheCallPermissionDialsOnceItIsGranted() throws Exception {
        loggedIn();
        // Setting isFirst to false skips the first-call notice seen in the previous test.
        SpUtil.INSTANCE.putBoolean("isFirst", false);
        // CALL_PHONE is deliberately missing, so callFrom has to ask for it.
        shadowOf(MyApplication.app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) MyApplication.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        WebViewCommonActivity activity = open(pageUrl("#/list?type=customer"));

        js(shadowOf(web(activity)).getJavascriptInterface("android"), "callFrom", PHONE, "d1", "customer", "r1");
        // Drains every started intent; none of them may be a call yet.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse("no call before the permission is granted", Intent.ACTION_CALL.equals(i.getAction()));
        }
        // The test answers the permission request itself, passing the request's own code and names
        // back with a grant.
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, ask.requestedPermissions[0]);
        shadowOf(MyApplication.app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        while (call != null && !Intent.ACTION_CALL.equals(call.getAction())) call = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the call once granted", call);
        assertEquals("tel:" + PHONE, call.getDataString());
    }

    @Test
    public void aRefusedCallLogIsSentOnceMoreNotEndlessly() throws Exception {
        loggedIn();
        SpUtil.INSTANCE.putBoolean("isFirst", false);
        shadowOf((TelephonyManager) MyApplication.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        WebViewCommonActivity activity = open(pageUrl("#/list?type=customer"));
        SpUtil.INSTANCE.putString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN(), "expired"); // the server now answers code 401

        js(shadowOf(web(activity)).getJavascriptInterface("android"), "callFrom", PHONE, "d3", "customer", "r3");
        // Four means two logs (no-SIM and failed record), each sent once and then retried once
        // after the server refuses them.
        await("the no-SIM and failed-record logs, each sent again", () -> logCalls() >= 4);
        // For three real seconds, the looper clock is advanced in 100 ms steps while real time
        // passes for background threads. Any further retry would push the count above four.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(4, logCalls());
    }

    private static long logCalls() {
        // Counts the server's recorded calls whose text is "POST …/audio/addLog".
        return server().state().calls().stream().filter(c -> c.startsWith("POST ") && c.endsWith("/audio/addLog")).count();
    }

    @Test
    public void callFromWithoutSimSendsFailedRecordAndLog() throws Exception {
        loggedIn();
        SpUtil.INSTANCE.putBoolean("isFirst", false);
        shadowOf((TelephonyManager) MyApplication.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        WebViewCommonActivity activity = open(pageUrl("#/list?type=customer"));
        js(shadowOf(web(activity)).getJavascriptInterface("android"), "callFrom", PHONE, "d2", "customer", "r2");

        // Waits for both the failed record and at least one audio log, since both are read below.
        await("failed call record", () -> lastCallRecord() != null && !server().state().audioLogs.isEmpty());
        JsonObject record = lastCallRecord();
        assertEquals("2", record.get("callResultId").getAsString());
        assertEquals("手机无SIM卡", record.get("errorReason").getAsString());
        // The record carries the fourth callFrom argument as its callId.
        assertEquals("r2", record.get("callId").getAsString());
        assertEquals("0-没有SIM卡", server().state().audioLogs.get(0).get("step").getAsString());
    }

    @Test
    public void autoUploadSendsSavedRecordingAndReloadsPage() throws Exception {
        loggedIn();
        // A non-empty file (2048 bytes), so the server accepts the upload.
        File file = recording(PHONE + "_call.m4a", 2048);
        // Registers a 42_000 ms duration for this path, so the media player reports it when the
        // app reads the recording.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(42_000, 0));
        saveLogEntry("r9", file);
        WebViewCommonActivity activity = open(pageUrl("#/list?type=customer"));

        js(shadowOf(web(activity)).getJavascriptInterface("android"), "autoUpload", PHONE, "d9", "customer", "r9");

        await("call record with the recording", () -> lastCallRecord() != null);
        JsonObject record = lastCallRecord();
        assertEquals("1", record.get("callResultId").getAsString());
        assertEquals("4", record.get("uptype").getAsString());
        // 42_000 ms from the registered media info, sent as whole seconds: 42.
        assertEquals("42", record.get("callDuration").getAsString());
        assertEquals("d9", record.get("dataId").getAsString());
        assertEquals("r9", record.get("callId").getAsString());
        // The audio URL is the one the server handed out for the uploaded file, under its "files/"
        // path.
        assertTrue(record.get("audioUrl").getAsString().startsWith(server().baseUrl() + "files/"));
        // After the record is sent, the page is told to refresh through "javascript:webReload()".
        await("page reload", () -> "javascript:webReload()".equals(shadowOf(web(activity)).getLastLoadedUrl()));
    }

    @Test
    public void failedRecordingUploadSendsFailedRecord() throws Exception {
        loggedIn();
        saveLogEntry("r5", recording(PHONE + "_empty.m4a", 0)); // the server refuses an empty recording
        WebViewCommonActivity activity = open(pageUrl("#/list?type=customer"));

        js(shadowOf(web(activity)).getJavascriptInterface("android"), "autoUpload", PHONE, "d5", "customer", "r5");

        await("failed call record", () -> lastCallRecord() != null);
        JsonObject record = lastCallRecord();
        assertEquals("2", record.get("callResultId").getAsString());
        assertEquals("上传失败", record.get("errorReason").getAsString());
        // A failed upload still sends a record, with an empty audio URL.
        assertEquals("", record.get("audioUrl").getAsString());
        assertEquals("r5", record.get("callId").getAsString());
    }

    @Test
    public void autoUploadWithoutFileSendsLog() throws Exception {
        loggedIn();
        // The file is created, logged and then deleted, so the saved entry points at a path that
        // no longer exists.
        File gone = recording(PHONE + "_gone.m4a", 10);
        saveLogEntry("r7", gone);
        assertTrue(gone.delete());
        WebViewCommonActivity activity = open(pageUrl("#/list?type=customer"));

        js(shadowOf(web(activity)).getJavascriptInterface("android"), "autoUpload", PHONE, "d7", "customer", "r7");

        await("missing-file log", () -> !server().state().audioLogs.isEmpty());
        JsonObject log = server().state().audioLogs.get(0);
        assertEquals("1-未找到录音文件", log.get("step").getAsString());
        assertEquals("r7", log.get("callId").getAsString());
        // A missing file produces only the audio log and no call record at all.
        assertNull(lastCallRecord());
    }
}
