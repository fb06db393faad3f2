/*
 * Exercises MoreShowActivity, which hosts the server's tabs together with the opened function, the
 * "更多" tab of MainActivity with its grouped function grid, and EditMenuActivity, which edits the
 * bottom tabs and saves them to the server. The preference flags IS_MORE, IS_SHOW and IS_BACK
 * record where a screen was opened from and how it was left, and the tests set or check them
 * between steps. fragment(), functionLogged(), lastToast() and started() come from HomeTabTest.
 * Most steps wait for server answers with waitFor before they inspect views.
 */
package com.sellario.easyliao.more;

import static com.sellario.easyliao.home.HomeTabTest.fragment;
import static com.sellario.easyliao.home.HomeTabTest.functionLogged;
import static com.sellario.easyliao.home.HomeTabTest.lastToast;
import static com.sellario.easyliao.home.HomeTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.hjq.bar.TitleBar;
import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.call.Web4Fragment;
import com.sellario.easyliao.crm.fragment.CRMFragment;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.home.fragment.HomeFragment;
import com.sellario.easyliao.home.model.MenuEntity;
import com.sellario.easyliao.login.activity.LoginActivity;
import com.sellario.easyliao.more.activity.EditMenuActivity;
import com.sellario.easyliao.more.activity.MoreShowActivity;
import com.sellario.easyliao.more.fragment.MoreFragment;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The more-show host, the "更多" tab and the bottom-menu editor. */
public class MoreTest extends AppTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * MainActivity and MoreShowActivity both show their tab bar in menu_gridview, so one helper
     * serves either screen.
     */
    private static GridView tabs(FragmentActivity a) {
        return a.findViewById(R.id.menu_gridview);
    }

    /**
     * Expects the grid adapter to be set already, so callers wait for it before reading names.
     */
    private static List<String> tabNames(FragmentActivity a) {
        List<String> names = new ArrayList<>();
        GridView grid = tabs(a);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((MenuEntity) grid.getAdapter().getItem(i)).getExternalName());
        return names;
    }

    /**
     * The linkUrl extra names the function to open, either a tab name such as "CRM" or a full web
     * address; the helper returns once at least one tab has loaded.
     */
    private static MoreShowActivity show(String linkUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreShowActivity.class).putExtra("linkUrl", linkUrl);
        MoreShowActivity a = Robolectric.buildActivity(MoreShowActivity.class, intent).setup().get();
        waitFor("tabs", () -> tabs(a).getAdapter() != null && tabs(a).getAdapter().getCount() > 0);
        return a;
    }

    /** The logged-in main screen's "更多" tab, once its four groups have loaded. */
    private static RecyclerView moreGroups() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A logged-in user has five tabs with "更多" at index 4, and that cell is clicked to open
        // the tab.
        waitFor("tabs", () -> tabs(main).getAdapter() != null && tabs(main).getAdapter().getCount() == 5);
        tabs(main).performItemClick(null, 4, 4);
        // The array lets the lambda keep the fragment it found; the view must also exist before
        // the list can be read.
        MoreFragment[] more = new MoreFragment[1];
        waitFor("more tab", () -> (more[0] = fragment(main, MoreFragment.class)) != null && more[0].getView() != null);
        RecyclerView list = more[0].getView().findViewById(R.id.more_list);
        waitFor("groups", () -> list.getAdapter().getItemCount() == 4);
        return list;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // The short idle lets the adapters apply pending updates. The measure then uses an exact
        // 1080 width and an unlimited height, so every row is laid out and getChildAt reaches all
        // items, not just those on one screen.
        idle(50);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    @Test
    public void moreShowHostsServerTabsWithTheFunctionPage() {
        loggedIn();
        // opened from the "更多" grid (IS_MORE true): 易聊 first, the function in the last slot, shown at once
        MoreShowActivity a = show("CRM");
        assertEquals(java.util.Arrays.asList("易聊", "消息", "CRM", "客户", "更多"), tabNames(a));
        ViewPager pager = a.findViewById(R.id.tab_viewpager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertTrue(pages.getItem(0) instanceof HomeFragment);
        assertTrue(pages.getItem(4) instanceof CRMFragment);
        // The pager starts on index 4, the function page.
        assertEquals(4, pager.getCurrentItem());
        assertTrue(SpUtil.INSTANCE.getBoolean(Constant.INSTANCE.getIS_SHOW(), false));

        // "更多" slot closes the screen back to the main screen's "更多"
        a.findViewById(R.id.tv_more).performClick();
        assertTrue(a.isFinishing());
        assertTrue(SpUtil.INSTANCE.getBoolean(Constant.INSTANCE.getIS_MORE(), false));
        assertFalse(SpUtil.INSTANCE.getBoolean(Constant.INSTANCE.getIS_SHOW(), true));

        // opened from the home tab (IS_MORE false): the web function in the 易聊 slot, 更多 is the grid
        SpUtil.INSTANCE.putBoolean(Constant.INSTANCE.getIS_MORE(), false);
        MoreShowActivity b = show(server().baseUrl() + "webcall-app/app/view/?token=xxx#/dialing");
        FragmentPagerAdapter pagesB = (FragmentPagerAdapter) ((ViewPager) b.findViewById(R.id.tab_viewpager)).getAdapter();
        assertTrue(pagesB.getItem(0) instanceof Web4Fragment);
        assertTrue(pagesB.getItem(4) instanceof MoreFragment);
        assertEquals(0, ((ViewPager) b.findViewById(R.id.tab_viewpager)).getCurrentItem());
        // Leaving through the left "更多" slot sets IS_BACK instead.
        b.findViewById(R.id.tv_more_left).performClick();
        assertTrue(b.isFinishing());
        assertTrue(SpUtil.INSTANCE.getBoolean(Constant.INSTANCE.getIS_BACK(), false));

        // back twice within 2 s leaves
        MoreShowActivity c = show("消息");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The same event is sent twice with no idling in between, so the second press lands within
        // the two-second window: the first press leaves the screen open and the second finishes
        // it.
        c.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(c.isFinishing());
        c.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(c.isFinishing());
    }

    @Test
    public void moreTabShowsTheGroupedGridAndOpensAFunction() {
        loggedIn();
        RecyclerView list = moreGroups();
        laidOut(list);
        View firstGroup = list.getChildAt(0);
        assertEquals("在线客服", ((TextView) firstGroup.findViewById(R.id.tv_menu_title)).getText().toString());
        RecyclerView cells = laidOut(firstGroup.findViewById(R.id.list_item_menu));
        assertEquals(2, cells.getAdapter().getItemCount());
        View message = cells.getChildAt(0);
        assertEquals("消息", ((TextView) message.findViewById(R.id.tv_menu_name)).getText().toString());

        // Tapping a cell opens MoreShowActivity with the cell's name as linkUrl and sets IS_MORE.
        message.performClick();
        assertEquals("消息", started(MoreShowActivity.class).getStringExtra("linkUrl"));
        assertTrue(SpUtil.INSTANCE.getBoolean(Constant.INSTANCE.getIS_MORE(), false));
        idle(150);
        // The click is reported to the server afterwards, so the looper is advanced before waiting
        // for the record for "5".
        waitFor("click logged", () -> functionLogged("5"));
    }

    @Test
    public void aRowTapNamesItsFunctionAndACellWithoutIconShowsTheDefault() {
        loggedIn();
        // The shared server state is edited while holding its lock, so other code that takes the
        // same lock does not see a half-done change.
        synchronized (server().state()) {
            for (JsonElement e : server().state().menu) {
                // Dropping editIcon from "拨号" makes its cell fall back to the default image, which
                // the assertion below expects to be non-null.
                if ("拨号".equals(e.getAsJsonObject().get("externalName").getAsString())) e.getAsJsonObject().remove("editIcon");
            }
        }
        RecyclerView list = moreGroups();
        // The group at index 2 has "拨号" as its first cell.
        View callCentre = laidOut(list).getChildAt(2);
        View dial = laidOut(callCentre.findViewById(R.id.list_item_menu)).getChildAt(0);
        assertEquals("拨号", ((TextView) dial.findViewById(R.id.tv_menu_name)).getText().toString());
        org.junit.Assert.assertNotNull(((android.widget.ImageView) dial.findViewById(R.id.iv_menu_img)).getDrawable());
        // Tapping the group row, not a cell, toasts the name of its function.
        callCentre.performClick();
        assertEquals("拨号", lastToast());
    }

    @Test
    public void aFailedTabRequestShowsTheCachedTabs() {
        loggedIn();
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("tabs", () -> tabs(main.get()).getAdapter() != null && tabs(main.get()).getAdapter().getCount() == 5);
        synchronized (server().state()) {
            // From here on the server answers the tab query with 401.
            server().state().answers.put("GET {c}/tabar/query", 401);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreShowActivity.class).putExtra("linkUrl", "CRM");
        org.robolectric.android.controller.ActivityController<MoreShowActivity> crm = Robolectric.buildActivity(MoreShowActivity.class, intent).setup();
        waitFor("tabs", () -> tabs(crm.get()).getAdapter() != null && tabs(crm.get()).getAdapter().getCount() > 0);
        // Even though the request fails, the screen shows the same five tabs, read from the menu
        // the main screen cached earlier.
        assertEquals(java.util.Arrays.asList("易聊", "消息", "CRM", "客户", "更多"), tabNames(crm.get()));
        // the 401 signs the screens out; closed, they drop their requests, so none answers into the next test
        crm.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void guestSeesThePlaceholderAndEditAsksForLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A guest has two tabs, so "更多" sits at index 1.
        waitFor("tabs", () -> tabs(main).getAdapter() != null && tabs(main).getAdapter().getCount() == 2);
        tabs(main).performItemClick(null, 1, 1);
        MoreFragment[] more = new MoreFragment[1];
        waitFor("more tab", () -> (more[0] = fragment(main, MoreFragment.class)) != null && more[0].getView() != null);
        View v = more[0].getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_default_two).getVisibility());
        assertEquals("您可以点击编辑调整自己的导航哟", ((TextView) v.findViewById(R.id.tv_default_two)).getText().toString());
        // Editing needs an account, so for a guest the edit button opens LoginActivity.
        v.findViewById(R.id.tv_edit).performClick();
        started(LoginActivity.class);
    }

    @Test
    public void editMenuKeepsAtMostThreeAndSavesTheNewOrder() {
        loggedIn();
        EditMenuActivity a = Robolectric.buildActivity(EditMenuActivity.class).setup().get();
        RecyclerView chosen = a.findViewById(R.id.menu_list_delete);
        RecyclerView addable = a.findViewById(R.id.menu_list_add);
        RecyclerView preview = a.findViewById(R.id.menu_bottom_show);
        // The preview always has one more entry than the chosen list: 3 chosen give 4 here, and 2
        // chosen give 3 below.
        waitFor("menu", () -> chosen.getAdapter().getItemCount() == 3);
        assertEquals(3, addable.getAdapter().getItemCount());
        assertEquals(4, preview.getAdapter().getItemCount());

        // With three tabs already chosen, adding a fourth is refused with a toast and the chosen
        // list stays at 3.
        laidOut(addable).getChildAt(0).findViewById(R.id.delete_img).performClick();
        assertEquals("底部导航最多可添加3个功能入口", lastToast());
        assertEquals(3, chosen.getAdapter().getItemCount());

        laidOut(chosen).getChildAt(1).findViewById(R.id.delete_img).performClick(); // remove CRM
        assertEquals(2, chosen.getAdapter().getItemCount());
        assertEquals(4, addable.getAdapter().getItemCount());
        assertEquals(3, preview.getAdapter().getItemCount());
        laidOut(addable).getChildAt(0).findViewById(R.id.delete_img).performClick(); // add 访客
        assertEquals(3, chosen.getAdapter().getItemCount());
        // Moves the item at position 2 to position 0; this reorders the chosen list as a drag
        // would.
        a.onMove(2, 0); // drag 访客 to the top: 访客, 消息, 客户

        ((TitleBar) a.findViewById(R.id.chart_titleBar)).getRightView().performClick();
        waitFor("saved", () -> server().state().called("POST", "/tabar/save"));
        List<String> shown = new ArrayList<>();
        synchronized (server().state()) {
            // In the saved user menu, entries whose status is "0" are the shown tabs, listed in
            // the saved order.
            for (JsonElement e : server().state().users.get("13800000000").menu) {
                if ("0".equals(e.getAsJsonObject().get("status").getAsString())) shown.add(e.getAsJsonObject().get("externalName").getAsString());
            }
        }
        assertEquals(java.util.Arrays.asList("访客", "消息", "客户"), shown);
        waitFor("main reopened", () -> a.isFinishing());
        Intent reopened = started(MainActivity.class);

        // The reopened main screen places the three saved tabs, in their new order, between 易聊 and
        // "更多", giving five tabs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, reopened).setup().get();
        waitFor("new tabs", () -> tabs(main).getAdapter() != null && tabs(main).getAdapter().getCount() == 5);
        assertEquals(java.util.Arrays.asList("易聊", "访客", "消息", "客户", "更多"), tabNames(main));
    }
}
