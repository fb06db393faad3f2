package com.sellario.easyliao.my;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.home.model.MenuEntity;
import com.sellario.easyliao.my.fragment.MeFragment;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.view.MySetItemView;
import com.sellario.easyliao.view.tabview.NewTabVIew;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.State;

/** The "我的" tab as the app shows it: the main screen after a login, with "我的" among the user's tabs. */
abstract class MeTest extends AppTest {

    static final String ME = "13800000000";

    ActivityController<MainActivity> main;

    /** Logs in, puts "我的" into the user's bottom menu, starts the main screen and opens that tab; returns its view. */
    View openMeTab() {
        synchronized (server().state()) {
            for (JsonElement e : server().state().menu) {
                if ("我的".equals(e.getAsJsonObject().get("linkUrl").getAsString())) e.getAsJsonObject().addProperty("status", "0");
            }
        }
        loggedIn();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        NewTabVIew tabs = main.get().findViewById(R.id.main_tab_view);
        waitFor("the 我的 tab", () -> meIndex(tabs) >= 0);
        tabs.onItemClick(tabs.tabItemGridview, null, meIndex(tabs), 0);
        waitFor("the profile", () -> me() != null && me().getView() != null && !text(me().getView(), R.id.tv_title).isEmpty());
        return me().getView();
    }

    private static int meIndex(NewTabVIew tabs) {
        if (tabs.tabItemGridview.getAdapter() == null) return -1;
        for (int i = 0; i < tabs.tabItemGridview.getAdapter().getCount(); i++) {
            if ("我的".equals(((MenuEntity) tabs.tabItemGridview.getAdapter().getItem(i)).getLinkUrl())) return i;
        }
        return -1;
    }

    MeFragment me() {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) return (MeFragment) f;
        }
        return null;
    }

    /** Taps a row of the tab and starts the screen it opens, as the system would. */
    <T extends Activity> T openFromTab(int row, Class<T> type) {
        me().getView().findViewById(row).performClick();
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    static State.User user() {
        return server().state().users.get(ME);
    }

    /** The next started activity of this type (others started before it are skipped). */
    static Intent started(Class<?> type) {
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (i != null && (i.getComponent() == null || !type.getName().equals(i.getComponent().getClassName())));
        assertNotNull(type.getSimpleName() + " started", i);
        return i;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String rightText(Activity a, int id) {
        return text(a.findViewById(id), R.id.tv_right);
    }

    static boolean switchOn(Activity a, int id) {
        return ((MySetItemView) a.findViewById(id)).getSwitch().isChecked();
    }

    /** The text of the latest toast: the app's own (MyToast) or a plain one. */
    static String lastToast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) t.getView().findViewById(R.id.tv_content)).getText().toString();
    }

    static String token() {
        return SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN());
    }

    /** Lets the main thread's delayed work of the next ms run. */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
