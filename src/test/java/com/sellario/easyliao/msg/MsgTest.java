package com.sellario.easyliao.msg;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.home.model.MenuEntity;
import com.sellario.easyliao.msg.fragment.AllMsgFragment;
import com.sellario.easyliao.view.tabview.NewTabVIew;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.State;

/** Message-centre tests start from the app's main screen and its "消息" tab. */
public abstract class MsgTest extends AppTest {

    protected static final String USER = "13800000000";

    private final List<ActivityController<?>> started = new ArrayList<>();
    protected ActivityController<MainActivity> main;

    @After
    public void closeScreens() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c;
    }

    /** Logs in, starts the main screen, taps the "消息" tab and waits for the message list. */
    protected AllMsgFragment openMessageTab() {
        loggedIn();
        main = launch(MainActivity.class, null);
        NewTabVIew tabs = main.get().findViewById(R.id.main_tab_view);
        GridView grid = tabs.tabItemGridview;
        await("the tab bar", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
        int index = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("消息".equals(((MenuEntity) grid.getAdapter().getItem(i)).getExternalName())) {
                index = i;
            }
        }
        grid.performItemClick(grid.getChildAt(index), index, index);
        AllMsgFragment fragment = fragment(main.get(), AllMsgFragment.class);
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView_msg);
        await("the message list", () -> list.getAdapter().getItemCount() > 0);
        // the list is fetched on resume and again on the timer's first tick a second later, which may
        // reorder rows: tests read rows once that second answer is in
        await("the timer's first reload", () -> state().calls().stream().filter(c -> c.endsWith("/message/type")).count() >= 2);
        moment();
        return fragment;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + activity);
    }

    /** Lets 300 ms of real time pass (answers to requests just sent arrive), running the main looper. */
    protected static void moment() {
        long end = System.currentTimeMillis() + 300;
        await("a moment", () -> System.currentTimeMillis() >= end);
    }

    /** The row view at position, scrolled into view and laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Position of the row whose title is title, or -1. */
    protected static int rowTitled(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (title.equals(((TextView) row(list, i).findViewById(R.id.tv_title)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    protected static State state() {
        return server().state();
    }
}
