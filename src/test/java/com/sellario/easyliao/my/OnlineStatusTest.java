/*
 * Tests reading and writing the user's running status through the account screen and the status
 * screen. The stub user's runningStatus is set before the tab opens; the account screen shows its
 * label once the server answers, the status screen marks the current one, and each choice is saved
 * back and checked in the stub state together with the accompanying status field. The last test
 * clears the server's sessions so the account screen's request is refused, and expects that screen
 * to finish, the main screen to start and the saved token to be no longer valid.
 */
package com.sellario.easyliao.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sellario.easyliao.R;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.my.activity.AccountManagerActivity;
import com.sellario.easyliao.my.activity.AccountStatusActivity;
import com.sellario.easyliao.utils.JudgeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The account screen reads the online status from the server; the status screen saves a new one. */
public class OnlineStatusTest extends MeTest {

    @Test
    public void statusIsReadAndAChosenOneIsSaved() {
        synchronized (server().state()) {
            // Status 3 must show as the leave label and mark the leave row on the status screen.
            user().runningStatus = "3";
        }
        openMeTab();
        me().getView().findViewById(R.id.tv_account_management).performClick();
        ActivityController<AccountManagerActivity> account = Robolectric.buildActivity(AccountManagerActivity.class, started(AccountManagerActivity.class)).setup();
        View screen = account.get().getWindow().getDecorView();
        assertEquals("张三", text(screen, R.id.tv_service_name));
        assertEquals(ME, text(screen, R.id.tv_service_id));
        // The label arrives with the server's answer, so it is polled.
        waitFor("the status", () -> "离开".equals(text(screen, R.id.tv_status_name)));

        account.get().findViewById(R.id.cl_status).performClick();
        AccountStatusActivity status = Robolectric.buildActivity(AccountStatusActivity.class, started(AccountStatusActivity.class)).setup().get();
        assertEquals(View.VISIBLE, status.findViewById(R.id.my_leave_img).getVisibility());
        assertEquals(View.INVISIBLE, status.findViewById(R.id.my_online_img).getVisibility());

        // Choosing busy moves the mark at once, then the server must receive runningStatus 2
        // together with status 1.
        status.findViewById(R.id.my_busy).performClick();
        assertEquals(View.VISIBLE, status.findViewById(R.id.my_busy_img).getVisibility());
        assertEquals(View.INVISIBLE, status.findViewById(R.id.my_leave_img).getVisibility());
        waitFor("busy saved", () -> "2".equals(user().runningStatus));
        assertEquals("1", user().status);

        // Offline is saved as runningStatus 4 with status 0.
        status.findViewById(R.id.my_offline).performClick();
        waitFor("offline saved", () -> "4".equals(user().runningStatus));
        assertEquals("0", user().status);

        // The resume makes the account screen read the status again, now showing offline.
        account.pause().resume();
        waitFor("the new status on the account screen", () -> "离线".equals(text(screen, R.id.tv_status_name)));
    }

    @Test
    public void openedWithoutTheUserTheStatusShowsAndItsRowOpensTheStatusScreen() {
        synchronized (server().state()) {
            user().runningStatus = "2";
        }
        openMeTab();
        // skipTo starts the account screen with no user extra, so it must load the status on its
        // own; status 2 must show as busy.
        AccountManagerActivity.Companion.skipTo(main.get());
        AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class, started(AccountManagerActivity.class)).setup().get();
        waitFor("the status", () -> "忙碌".equals(text(account.getWindow().getDecorView(), R.id.tv_status_name)));
        account.findViewById(R.id.cl_status).performClick();
        started(AccountStatusActivity.class);
    }

    @Test
    public void anExpiredLoginLeadsBackToTheMainScreen() {
        openMeTab();
        me().getView().findViewById(R.id.tv_account_management).performClick();
        android.content.Intent open = started(AccountManagerActivity.class);
        synchronized (server().state()) {
            // Sessions are cleared after the screen's intent is captured but before the screen is
            // built, so its first request finds no session.
            server().state().sessions.clear();
        }
        AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class, open).setup().get();
        waitFor("the way out", () -> account.isFinishing());
        started(MainActivity.class);
        // JudgeUtil must reject the token the app kept after the refusal.
        assertFalse(JudgeUtil.INSTANCE.valid(token()));
        assertTrue(account.isFinishing());
    }
}
