/*
 * Tests the visitor tab and the colleague picker. openVisitorTab logs in, sets status "0" on the
 * server's 访客 menu entry, launches MainActivity and taps that tab, keeping the controller in main
 * and the fragment in tab for the helpers. The row count is compared with chatsOf, which counts a
 * colleague's chats that are not cleared. Chats added to the server state appear only after a
 * later poll, so the checks use await. chooseColleague goes through IMVisitorDeptActivity, pausing
 * main while the picker is in front and resuming it afterwards.
 */
package com.sellario.easyliao.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.base.MyApplication;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.msg.activity.AllMsgActivity;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.view.tabview.NewTabVIew;
import com.sellario.easyliao.visitor.activity.IMVisitorDeptActivity;
import com.sellario.easyliao.visitor.fragment.VisitorFragment;
import com.sellario.easyliao.visitor.model.VisitorBean;
import com.sellario.easyliao.web.WebTabsTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.State;

/** The 访客 tab of MainActivity (VisitorFragment) and the colleague choice (IMVisitorDeptActivity). */
public class VisitorTabTest extends AppTest {

    private static final String LI_SI = "13800000001";     // colleague with an open chat (seed chat 5003)
    private static final String WANG_WU = "13800000002";   // colleague without chats

    /**
     * Assigned by openVisitorTab, which every test calls first.
     */
    private ActivityController<MainActivity> main;
    private VisitorFragment tab;

    /** Logs in with 访客 in the server menu, starts the app's main screen and selects the 访客 tab. */
    private void openVisitorTab() {
        loggedIn();
        synchronized (server().state()) {
            // Only entries whose linkUrl is 访客 are changed. The rest keep their status.
            for (JsonElement e : server().state().menu) {
                JsonObject o = e.getAsJsonObject();
                if ("访客".equals(o.get("linkUrl").getAsString())) o.addProperty("status", "0");
            }
        }
        // skipTo starts MainActivity on the application. The launched intent is taken back so the
        // built activity gets the same extras.
        MainActivity.Companion.skipTo(MyApplication.app);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(MyApplication.app).getNextStartedActivity()).setup();
        NewTabVIew tabs = main.get().findViewById(R.id.main_tab_view);
        // Waits for more than two tabs before tapping, so the 访客 tab can be in the grid.
        await("server menu tabs", () -> tabs.tabItemGridview.getAdapter() != null && tabs.tabItemGridview.getAdapter().getCount() > 2);
        tab = WebTabsTest.tap(main.get(), "访客", VisitorFragment.class);
    }

    private RecyclerView list() {
        return tab.getView().findViewById(R.id.recyclerView_visitor);
    }

    private String text(int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    private int rows() {
        // Returns zero while no adapter is set, so await conditions can be checked before the
        // first load.
        return list().getAdapter() == null ? 0 : list().getAdapter().getItemCount();
    }

    /** Chats of these colleagues the server lists for gray "2" (open and ended, not cleared). */
    private static int chatsOf(String... userIds) {
        // Counts while holding the state's monitor. chatsOf(LI_SI) counts only that colleague's
        // chats that are not cleared, while chatsOf(LI_SI, WANG_WU) counts both colleagues' chats.
        synchronized (server().state()) {
            int n = 0;
            for (State.Chat c : server().state().chats.values()) {
                if (!c.cleared && java.util.Arrays.asList(userIds).contains(c.userId)) n++;
            }
            return n;
        }
    }

    /** Picks a colleague on IMVisitorDeptActivity (opened from the tab's header) and returns to the tab. */
    private void chooseColleague(String userId) {
        // The header tap launches the picker from main, which is why main's next started activity
        // is read.
        tab.getView().findViewById(R.id.liner_web_eyes).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(IMVisitorDeptActivity.class.getName(), intent.getComponent().getClassName());
        // main is paused while the picker is in front and resumed at the end, as when returning to
        // it.
        main.pause();
        IMVisitorDeptActivity dept = Robolectric.buildActivity(IMVisitorDeptActivity.class, intent).setup().get();
        RecyclerView colleagues = dept.findViewById(R.id.friendly_list);
        // The picker must list exactly two colleagues, LI_SI and WANG_WU.
        await("colleagues", () -> colleagues.getAdapter() != null && colleagues.getAdapter().getItemCount() == 2);
        // The RecyclerView needs a measure and layout pass to create its rows. Without one,
        // getChildCount is 0 and the loop finds nothing.
        colleagues.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        colleagues.layout(0, 0, 1080, 1920);
        for (int i = 0; i < colleagues.getChildCount(); i++) {
            View row = colleagues.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.friendly_name)).getText().toString();
            // Rows are matched by the start of the display name. Any id other than LI_SI picks
            // WANG_WU's row.
            if (name.startsWith(userId.equals(LI_SI) ? "李四" : "王五")) {
                row.performClick();
                break;
            }
        }
        // The picker must close itself after a row is tapped.
        assertTrue(dept.isFinishing());
        main.resume();
    }

    @Test
    public void liveVisitorsArePolledAndTapOpensTheChat() {
        openVisitorTab();
        // Matching chatsOf for both colleagues shows that, before any choice, the tab lists every
        // colleague's chats.
        await("monitored chats", () -> rows() > 0 && rows() == chatsOf(LI_SI, WANG_WU)); // every colleague's chats (gray "2")
        int before = rows();
        assertEquals("(" + before + ")", text(R.id.visitor_num));
        assertEquals("查看坐席访客", text(R.id.default_name));

        // a visitor starts a new chat with a colleague: the next poll (every 5 s) shows it
        State.Chat chat = server().state().addChat(LI_SI, "vs-001", "你好，在吗？");
        await("polled new chat", () -> rows() == before + 1);

        // Same layout pass as in the picker, so the new chat's row exists to be found and clicked.
        list().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list().layout(0, 0, 1080, 1920);
        // If several rows match, the last one is used. If none matches, row stays null and the
        // click throws.
        RecyclerView.ViewHolder row = null;
        for (int i = 0; i < list().getChildCount(); i++) {
            RecyclerView.ViewHolder h = list().getChildViewHolder(list().getChildAt(i));
            String content = ((TextView) h.itemView.findViewById(R.id.tv_visitor_content)).getText().toString();
            if ("你好，在吗？".equals(content)) row = h;
        }
        row.itemView.performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AllMsgActivity.class.getName(), open.getComponent().getClassName());
        VisitorBean.ChatsBean bean = (VisitorBean.ChatsBean) open.getSerializableExtra("VISITOR_DATA");
        // The chat id goes into the opened chat's bean and is also stored under DATA_ID.
        assertEquals(chat.chatId, bean.getDataId());
        assertEquals(chat.chatId, SpUtil.INSTANCE.getString(Constant.INSTANCE.getDATA_ID()));
        assertEquals("vs-001", SpUtil.INSTANCE.getString(Constant.INSTANCE.getVISITOR_ID()));
    }

    @Test
    public void chosenColleagueIsKeptAndFollowed() {
        openVisitorTab();
        await("monitored chats", () -> rows() > 0);

        chooseColleague(LI_SI);
        // Choosing a colleague stores their id and name locally and shows the name in the header.
        assertEquals(LI_SI, SpUtil.INSTANCE.getString("friendlyUserId"));
        assertEquals("李四", SpUtil.INSTANCE.getString("nickName"));
        assertEquals("李四", text(R.id.default_name));
        server().state().addChat(WANG_WU, "vs-002", "别人的访客");
        server().state().addChat(LI_SI, "vs-001", "李四的新访客");
        // The second condition proves WANG_WU's new chat exists on the server but is not listed.
        await("colleague's chats only", () -> rows() == chatsOf(LI_SI) && rows() < chatsOf(LI_SI, WANG_WU));
        assertEquals("(" + rows() + ")", text(R.id.visitor_num));
    }

    @Test
    public void colleagueWithoutVisitorsShowsEmptyState() {
        openVisitorTab();
        await("monitored chats", () -> rows() > 0);
        chooseColleague(WANG_WU);
        // Both the list and the counter must reach zero before the empty-state views are checked.
        await("empty list", () -> rows() == 0 && "(0)".equals(text(R.id.visitor_num)));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.tv_default).getVisibility());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.img_default).getVisibility());
    }

}
