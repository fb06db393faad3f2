/*
 * Drives the settings screen reached from the Me tab through a confirmed logout, a cancelled
 * logout and the account sub-screens, checking both the screens and the state recorded by the test
 * server. settings() opens the screen and confirm() taps quit and checks the dialog it raises. The
 * logout test then reads the server's call log to check which logout calls were made and in what
 * order, and checks that the session is gone. Writes the tests make to server().state() are done
 * while holding its monitor.
 */
package com.sellario.easyliao.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.sellario.easyliao.R;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.my.activity.AccountAndSafeActivity;
import com.sellario.easyliao.my.activity.AccountDestroyActivity;
import com.sellario.easyliao.my.activity.PsdSettingActivity;
import com.sellario.easyliao.my.activity.SettingActivity;
import com.sellario.easyliao.utils.JudgeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Settings, the account screens, the logout confirmation and what logging out does. */
public class SettingsLogoutTest extends MeTest {

    /**
     * The settings row is on the Me tab, so the tab is opened first and the settings screen is
     * then opened from it.
     */
    private SettingActivity settings() {
        openMeTab();
        return openFromTab(R.id.tv_setting, SettingActivity.class);
    }

    /**
     * getLatestDialog returns the most recently shown dialog, so the quit tap must come first. The
     * title and message checks make sure the later button taps land on the logout confirmation and
     * not on some other dialog.
     */
    private static Dialog confirm(SettingActivity s) {
        s.findViewById(R.id.tv_quit_login).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        assertEquals("提示", text(d.getWindow().getDecorView(), R.id.title_txt));
        assertEquals("确定要退出吗？", text(d.getWindow().getDecorView(), R.id.message_txt));
        return d;
    }

    @Test
    public void confirmedLogoutTellsTheServerClearsTheTokenAndReopensTheMainScreen() {
        SettingActivity s = settings();
        assertEquals("版本2.1.0", rightText(s, R.id.tv_about));
        // The token is read before logging out so that the server's session map can be checked for
        // it once the logout is done.
        String session = token();
        synchronized (server().state()) {
            // The flag is set to "1" first, so the later wait for "0" shows that the app sent a
            // new login status and is not just reading an old value.
            user().loginFlag = "1";
        }
        Dialog d = confirm(s);
        d.findViewById(R.id.positive_btn).performClick();
        assertFalse(d.isShowing());
        waitFor("login state sent", () -> "0".equals(user().loginFlag));
        later(100); // has-logout after 100 ms, logout after 300 ms: let each reach the server in turn
        waitFor("has-logout sent", () -> server().state().called("POST", "/user/hasLogout"));
        later(300);
        waitFor("logout sent", () -> server().state().called("DELETE", "/oauth/token/logout"));
        waitFor("the token cleared", () -> !JudgeUtil.INSTANCE.valid(token()));

        // Only the three logout-related calls are kept from the full log, in the order the server
        // recorded them. Exactly three entries means each call was sent once.
        List<String> order = new ArrayList<>();
        for (String c : server().state().calls()) {
            if (c.endsWith("/user/updateLoginStatus") || c.endsWith("/user/hasLogout") || c.endsWith("/oauth/token/logout")) order.add(c);
        }
        assertEquals(3, order.size());
        // The first two paths carry the 1001 segment. The token logout path does not.
        assertTrue(order.get(0).startsWith("POST ") && order.get(0).endsWith("/webcall-app/1001/user/updateLoginStatus"));
        assertTrue(order.get(1).startsWith("POST ") && order.get(1).endsWith("/webcall-app/1001/user/hasLogout"));
        assertTrue(order.get(2).startsWith("DELETE ") && order.get(2).endsWith("/webcall-app/oauth/token/logout"));
        assertTrue("the server ended the session", !server().state().sessions.containsKey(session));
        // isFinishing shows that the settings screen closed itself, and started asserts that the
        // main screen was launched.
        assertTrue(s.isFinishing());
        started(MainActivity.class);
    }

    @Test
    public void cancelKeepsTheUserLoggedIn() {
        SettingActivity s = settings();
        String session = token();
        Dialog d = confirm(s);
        d.findViewById(R.id.negative_btn).performClick();
        assertFalse(d.isShowing());
        // 400 ms covers both delays used in the logout flow (100 ms and 300 ms), so a logout would
        // have had time to reach the server if cancel had not stopped it.
        later(400);
        assertEquals(session, token());
        assertFalse(server().state().called("DELETE", "/oauth/token/logout"));
    }

    @Test
    public void accountAndSafetyLeadsToThePasswordScreenAndCancellationShowsItsTitle() {
        SettingActivity s = settings();
        s.findViewById(R.id.tv_account).performClick();
        // started returns the launched intent. Robolectric does not run that activity by itself,
        // so it is built here from the intent.
        AccountAndSafeActivity safe = Robolectric.buildActivity(AccountAndSafeActivity.class, started(AccountAndSafeActivity.class)).setup().get();
        assertEquals("账号与安全", text(safe.findViewById(R.id.titleBar), R.id.tv_title));
        safe.findViewById(R.id.tv_psd).performClick();
        started(PsdSettingActivity.class);

        // The destroy row is tapped on the settings screen s, which is still open, not on the
        // safety screen.
        s.findViewById(R.id.tv_destroy).performClick();
        AccountDestroyActivity destroy = Robolectric.buildActivity(AccountDestroyActivity.class, started(AccountDestroyActivity.class)).setup().get();
        assertEquals("账号注销", text(destroy.findViewById(R.id.destroy_titleBar), R.id.tv_title));
        // The back arrow sits inside the destroy screen's title bar, so it is looked up there.
        View back = destroy.findViewById(R.id.destroy_titleBar).findViewById(R.id.iv_back);
        back.performClick();
        assertTrue(destroy.isFinishing());
    }
}
