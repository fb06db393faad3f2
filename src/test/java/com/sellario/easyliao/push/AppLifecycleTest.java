/*
 * Exercises app-wide behaviour that belongs to no single screen: opening a push message from the
 * vendor-channel page, the check made when an activity comes to the foreground, the report made
 * when it goes to the background, and the default uncaught-exception handler. The two foreground
 * tests set the local device token and the server user's deviceToken either differently or the
 * same, which decides whether the check logs the user out. Launched activities are read through
 * PasswordLoginTest.started.
 */
package com.sellario.easyliao.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;

import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.login.PasswordLoginTest;
import com.sellario.easyliao.login.activity.LoginFromActivity;
import com.sellario.easyliao.push.activity.CompanyChannelActivity;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The vendor-channel page, the foreground/background checks and crash handling. */
public class AppLifecycleTest extends AppTest {

    /**
     * Returns an empty string once the user is logged out, which the wait in the kick test relies
     * on.
     */
    private static String token() {
        return SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN());
    }

    @Test
    public void vendorChannelBodyWithGoAppOpensMain() {
        // Umeng's message JSON as the vendor channel hands it over in the "body" extra
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyChannelActivity.class).putExtra("body",
                "{\"display_type\":\"notification\",\"msg_id\":\"m1\",\"body\":{\"after_open\":\"go_app\","
                        + "\"ticker\":\"新消息\",\"title\":\"新消息\",\"text\":\"您有一条新消息\"},\"extra\":{}}");
        // first launch: no saved state
        CompanyChannelActivity page = Robolectric.buildActivity(CompanyChannelActivity.class, intent).create(null).get();
        // The page is only created, not started, so the message is passed to onMessage directly,
        // using the same intent.
        page.onMessage(intent);
        // Because the default is true, the assertion only passes if JUST_LOGIN was put on the
        // intent as false.
        assertFalse(PasswordLoginTest.started(MainActivity.class).getBooleanExtra("JUST_LOGIN", true));
        assertEquals("打开app", PasswordLoginTest.lastToast());
    }

    @Test
    public void comingToTheForegroundAfterAnotherDeviceLoggedInLogsOut() {
        loggedIn();
        // device-A is stored locally and device-B on the server, as if another device had logged
        // in since.
        SpUtil.INSTANCE.putString("deviceToken", "device-A");
        server().state().users.get("13800000000").deviceToken = "device-B";

        // Setting up any activity brings the app to the foreground and triggers the kick check.
        Robolectric.buildActivity(LoginFromActivity.class).setup();
        waitFor("kick check and logout", () -> "".equals(token()));
        assertTrue(server().state().called("GET", "/1001/user/kick"));
        PasswordLoginTest.started(MainActivity.class);
    }

    @Test
    public void goingToTheBackgroundIsReported() {
        loggedIn();
        String token = token();
        SpUtil.INSTANCE.putString("deviceToken", "device-A");
        // Both tokens match, so the kick check must not log the user out.
        server().state().users.get("13800000000").deviceToken = "device-A";

        ActivityController<LoginFromActivity> page = Robolectric.buildActivity(LoginFromActivity.class).setup();
        waitFor("kick check", () -> server().state().called("GET", "/1001/user/kick"));
        // This is the baseline before the only activity is sent to the background.
        assertFalse(server().state().sessions.get(token).background);
        // Pausing and then stopping the only activity moves the app to the background.
        page.pause().stop();
        waitFor("background report", () -> server().state().sessions.get(token).background);
        // The token is still stored, so reporting the background did not log the user out.
        assertEquals(token, token());
    }

    @Test
    public void anUncaughtCrashIsSavedThenEndsTheProcess() throws Exception {
        // the handler chain MyApplication set up: Bugly's (when it wrapped) -> CrashHandler -> the app's own
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker-7"),
                new IllegalStateException("boom in worker"));

        // Expects exactly one report file in the crash folder under the app's files directory.
        File[] reports = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash").listFiles();
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("thread=worker-7"));
        assertTrue(report.contains("IllegalStateException: boom in worker"));
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
