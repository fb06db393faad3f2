/*
 * Tests the Me tab against the stub server's profile of the user logged in by MeTest. The first
 * test checks the header's texts and that each row starts its screen, passing the profile bean
 * where one is needed. The next two change the stored user, pause and resume the main activity,
 * and wait for the reloaded header to show the name's initial or no initial. The last starts the
 * main screen without a login and expects the home tab's head to lead to login with no profile
 * request.
 */
package com.sellario.easyliao.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sellario.easyliao.R;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.home.fragment.HomeFragment;
import com.sellario.easyliao.login.activity.LoginActivity;
import com.sellario.easyliao.my.activity.AccountManagerActivity;
import com.sellario.easyliao.my.activity.CurrencyActivity;
import com.sellario.easyliao.my.activity.NewMessageActivity;
import com.sellario.easyliao.my.activity.SettingActivity;
import com.sellario.easyliao.my.activity.UserInformationActivity;
import com.sellario.easyliao.my.model.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The "我的" tab shows the user's profile from the server and opens its screens; a guest goes to login. */
public class MeTabTest extends MeTest {

    @Test
    public void tabShowsTheServersProfileAndOpensItsScreens() {
        View tab = openMeTab();
        assertEquals("张三", text(tab, R.id.tv_title));
        assertEquals("示例科技有限公司", text(tab, R.id.tv_company));
        assertEquals("", text(tab, R.id.tv_user_names)); // the avatar is shown, not the initial

        tab.findViewById(R.id.cl_header).performClick();
        // The header passes the whole profile as a serializable "DATA" extra, checked here by user
        // and company id; the account row passes the same kind of bean.
        UserBean shown = (UserBean) started(UserInformationActivity.class).getSerializableExtra("DATA");
        assertEquals(ME, shown.getUserId());
        assertEquals("1001", shown.getCompanyId());
        tab.findViewById(R.id.tv_account_management).performClick();
        assertEquals("张三", ((UserBean) started(AccountManagerActivity.class).getSerializableExtra("DATA")).getUserName());
        tab.findViewById(R.id.tv_setting).performClick();
        // For these rows only the start of the screen is checked.
        started(SettingActivity.class);
        tab.findViewById(R.id.tv_new_message).performClick();
        started(NewMessageActivity.class);
        tab.findViewById(R.id.tv_currency).performClick();
        started(CurrencyActivity.class);
    }

    @Test
    public void withoutAvatarTheInitialStandsInAndAResumeReloads() {
        View tab = openMeTab();
        synchronized (server().state()) {
            // The stored user loses the avatar and gets a new name; the test expects the resume
            // below to fetch the profile again.
            user().headImageUrl = null;
            user().userName = "赵六";
        }
        main.pause().resume();
        waitFor("the reloaded profile", () -> "赵六".equals(text(tab, R.id.tv_title)));
        // Without an avatar the first character of the name stands in for it.
        assertEquals("赵", text(tab, R.id.tv_user_names));
    }

    @Test
    public void anEmptyNameWithoutAvatarShowsNoInitialAndTheProfileOpens() {
        View tab = openMeTab();
        synchronized (server().state()) {
            user().headImageUrl = null;
            user().userName = "";
        }
        main.pause().resume();
        waitFor("the reloaded profile", () -> "".equals(text(tab, R.id.tv_title)));
        // An empty name gives no initial on the tab, and the profile screen still opens with an
        // empty default head too.
        assertEquals("", text(tab, R.id.tv_user_names));
        UserInformationActivity info = openFromTab(R.id.cl_header, UserInformationActivity.class);
        assertEquals("", text(info.getWindow().getDecorView(), R.id.default_head_text));
    }

    @Test
    public void guestTappingTheHeadIsSentToLogin() {
        // No login precedes this setup, so the app runs as a guest.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View[] head = new View[1];
        // The home fragment's view exists only some time after setup, so the fragments are polled
        // until its head view is found.
        waitFor("the home tab", () -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeFragment && f.getView() != null) head[0] = f.getView().findViewById(R.id.iv_head);
            }
            return head[0] != null;
        });
        head[0].performClick();
        Intent login = started(LoginActivity.class);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The guest's tap must not request the personal data at all.
        assertFalse(server().state().called("GET", "/user/personalData"));
    }
}
