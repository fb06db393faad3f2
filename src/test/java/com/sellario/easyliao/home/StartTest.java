/*
 * Drives the app's start-up path under Robolectric: the splash screen and its privacy popup, the
 * guide pager, token refresh, the tab bar MainActivity builds from the server menu, and how
 * NetCallback sorts response codes. The tests use server(), loggedIn() and waitFor() inherited
 * from AppTest, and read preference flags through SpUtil to see what each step stored. Started
 * activities come from the shadow application's queue, and each read removes one intent. For that
 * reason the loops discard intents of other classes until the wanted one or null appears.
 */
package com.sellario.easyliao.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.home.activity.GuideActivity;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.home.activity.SplashActivity;
import com.sellario.easyliao.home.model.MenuEntity;
import com.sellario.easyliao.http.net.BaseEntity;
import com.sellario.easyliao.http.net.HttpError;
import com.sellario.easyliao.http.net.NetCallback;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.view.tabview.NewTabVIew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTest {

    /**
     * Builds the splash through create, start and resume, then runs main-looper tasks due within
     * the next two seconds so that delayed work has already fired when the test looks for the
     * popup or a started activity.
     */
    private static SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    /**
     * Robolectric keeps the popup window the application showed most recently; this returns null
     * if none was shown.
     */
    private static PopupWindow privacyPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Each call removes and returns the oldest activity intent the app started, or null once none
     * are left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartAgreeOpensGuideWhoseLastPageOpensMain() {
        SplashActivity splash = startSplash();
        PopupWindow popup = privacyPopup();
        assertNotNull("privacy popup shown on the first start", popup);
        assertTrue(popup.isShowing());
        // The start-up statistic is posted before the user answers the popup.
        assertTrue(server().state().called("POST", "statistic/user/startup"));

        popup.getContentView().findViewById(R.id.agree).performClick();
        // Agreeing may start other activities before the guide, so the loop below keeps draining
        // the splash's queue until it finds GuideActivity or runs out.
        Intent guide = shadowOf(splash).getNextStartedActivity();
        while (guide != null && !GuideActivity.class.getName().equals(guide.getComponent().getClassName())) {
            guide = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("agree opens the guide", guide);
        assertTrue(splash.isFinishing());

        // The guide is built from the exact intent the splash sent, so any extras the splash set
        // reach it.
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages; passing false skips the scroll animation, and
        // the idle that follows lets fragment transactions commit so the page fragments exist.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // The pages carry a "PAGE" argument, and the test taps the image on the fragment whose
            // value is 3, which is the last page.
            if (page.getArguments().getInt("PAGE") == 3) {
                page.getView().findViewById(R.id.img).performClick();
            }
        }
        Intent main = nextStarted();
        while (main != null && !MainActivity.class.getName().equals(main.getComponent().getClassName())) {
            main = nextStarted();
        }
        assertNotNull("guide's last page opens MainActivity", main);
        // The default passed here is true, so this passes only if the first-guide flag was
        // actually stored as false.
        assertFalse(SpUtil.INSTANCE.getBoolean(Constant.INSTANCE.getUSER_IS_FIRST_GUIDE(), true));
    }

    @Test
    public void disagreeClosesTheAppAndAsksAgainNextTime() {
        SplashActivity splash = startSplash();
        privacyPopup().getContentView().findViewById(R.id.disagree).performClick();
        assertTrue(splash.isFinishing());
        // After a refusal the flag still reads true, so the next launch shows the privacy popup
        // again.
        assertTrue(SpUtil.INSTANCE.getBoolean(Constant.INSTANCE.getUSER_IS_FIRST_GUIDE(), true));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void startWithStoredTokenRefreshesItAndOpensMain() {
        // Marking the guide as already seen sends the splash down the stored-token path instead of
        // showing the popup.
        SpUtil.INSTANCE.putBoolean(Constant.INSTANCE.getUSER_IS_FIRST_GUIDE(), false);
        loggedIn();
        // The current token is kept so that waitFor can detect when the refresh replaces it.
        String before = SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("token refreshed", () -> !before.equals(SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN())));
        assertTrue(server().state().called("POST", "oauth/token/refresh"));
        // Navigation happens only after the two-second splash delay, so the looper is advanced
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent main = nextStarted();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashWithinTwoSecondsOpensNothing() {
        SpUtil.INSTANCE.putBoolean(Constant.INSTANCE.getUSER_IS_FIRST_GUIDE(), false);
        // Back is pressed and the activity destroyed before the two-second delay runs out, so any
        // navigation still pending when the looper is advanced must not start an activity.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, nextStarted());
    }

    /**
     * Reads the external names from NewTabVIew's grid adapter in order; with no adapter yet the
     * loop condition fails and the list is empty.
     */
    private static List<String> tabNames(MainActivity activity) {
        GridView grid = ((NewTabVIew) activity.findViewById(R.id.main_tab_view)).tabItemGridview;
        List<String> names = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(((MenuEntity) grid.getAdapter().getItem(i)).getExternalName());
        }
        return names;
    }

    @Test
    public void mainShowsTheTabsOfTheServerMenu() {
        loggedIn();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // A guest bar has two tabs, so a count above 2 shows that the server menu has been
            // applied; the logged-in menu gives five.
            waitFor("tabs from tabar/query", () -> tabNames(activity).size() > 2);
            assertEquals(java.util.Arrays.asList("易聊", "消息", "CRM", "客户", "更多"), tabNames(activity));
            // The menu fetched from the server is also cached in preferences under MENU_LIST.
            assertNotEquals("", SpUtil.INSTANCE.getString(Constant.INSTANCE.getMENU_LIST()));
        }
    }

    @Test
    public void guestMainHasHomeAndMoreOnly() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(java.util.Arrays.asList("易聊", "更多"), tabNames(controller.get()));
        }
    }

    /**
     * Keeps the last value each callback received; a field left null means that callback never
     * ran.
     */
    private static final class Recorder extends NetCallback<String> {
        String success;
        HttpError failure;

        @Override
        public void onSuccess(String s) {
            success = s;
        }

        @Override
        public void onFailure(HttpError error) {
            failure = error;
        }
    }

    /**
     * Builds a response with only a code and data set, as fed to NetCallback.onNext.
     */
    private static BaseEntity<String> entity(int code, String data) {
        BaseEntity<String> entity = new BaseEntity<>();
        entity.setCode(code);
        entity.setData(data);
        return entity;
    }

    @Test
    public void netCallbackPassesCodeZeroDataAndReports401() {
        Recorder ok = new Recorder();
        // Code 0 hands its data to onSuccess.
        ok.onNext(entity(0, "data"));
        assertEquals("data", ok.success);

        Recorder unauthorised = new Recorder();
        // Code 401 calls onFailure and also stores 401 in preferences under TOKEN_401.
        unauthorised.onNext(entity(401, null));
        assertNotNull(unauthorised.failure);
        assertEquals(401, SpUtil.INSTANCE.getInt(Constant.INSTANCE.getTOKEN_401()));

        Recorder other = new Recorder();
        // Any other code, such as 500, reaches neither callback, so both fields stay null.
        other.onNext(entity(500, "x"));
        assertEquals(null, other.success);
        assertEquals(null, other.failure);
    }
}
