/*
 * Covers login that needs approval from another device, plus the device-login list. Once the
 * server marks the account for approval, a password login opens LoginLoadingActivity, which polls
 * with the session id it was given and shows each answer as a toast. The toast and
 * started-activity helpers come from PasswordLoginTest.
 */
package com.sellario.easyliao.login;

import static com.sellario.easyliao.login.PasswordLoginTest.lastToast;
import static com.sellario.easyliao.login.PasswordLoginTest.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.login.activity.LoginActivity;
import com.sellario.easyliao.login.activity.LoginFromActivity;
import com.sellario.easyliao.login.activity.LoginLoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The login-waiting screen and the device-login list. */
public class LoginWaitTest extends AppTest {

    @Test
    public void loginAwaitingApprovalPollsUntilTheAuthoriserAnswers() {
        // This server flag makes a correct password login wait for approval instead of finishing.
        server().state().users.get("13800000001").loginApproval = true;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_psd)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();

        Intent wait = started(LoginLoadingActivity.class);
        // The session id passed to the waiting screen is also the key of the server's loginWaits
        // map, so the test can change what later polls return.
        String sessionId = wait.getStringExtra("SESSION_ID");
        ActivityController<LoginLoadingActivity> screen = Robolectric.buildActivity(LoginLoadingActivity.class, wait).setup();
        // The first poll, made before any answer is stored, toasts "等待授权中".
        waitFor("first poll", () -> "等待授权中".equals(lastToast()));

        // Storing an entry for this session changes what the next poll returns, and the screen
        // then toasts "登录授权通过".
        server().state().loginWaits.put(sessionId, 13);
        waitFor("approval", () -> "登录授权通过".equals(lastToast()));
        screen.pause().stop().destroy();
    }

    @Test
    public void deviceLoginListShowsItsRows() {
        LoginFromActivity page = Robolectric.buildActivity(LoginFromActivity.class).setup().get();
        assertEquals("设备登录", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Without a measure and a layout pass the RecyclerView creates no child views; a 1080 by
        // 1920 area is enough to hold both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        assertEquals("CRM网页端登录", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title_from)).getText().toString());
    }
}
