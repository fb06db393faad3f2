/*
 * Tests the message centre tab against the stub server. Each test opens the tab through
 * openMessageTab from MsgTest, then drives the list, the long-press popup, the online switch or
 * the entry views. It then checks both the views and the server state that the app shares. Rows
 * are read through row and rowTitled, which scroll each position into view before reading it. The
 * app's requests answer later, so checks on server state or reloaded rows go through await, which
 * waits until its condition holds.
 */
package com.sellario.easyliao.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.sellario.easyliao.R;
import com.sellario.easyliao.login.activity.LoginFromActivity;
import com.sellario.easyliao.msg.activity.AllMsgActivity;
import com.sellario.easyliao.msg.activity.NameCardActivity;
import com.sellario.easyliao.msg.fragment.AllMsgFragment;
import com.sellario.easyliao.msg.model.AllMsgBean;
import com.sellario.easyliao.utils.DeviceUtil;
import com.sellario.easyliao.view.recycle.BaseRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The message centre (merged list, pin, end chat, auto-clear, online switch, entries). */
public class MessageCentreTest extends MsgTest {

    /**
     * The fragment must already have a view, as openMessageTab ensures before returning it.
     */
    private static RecyclerView list(AllMsgFragment f) {
        return f.getView().findViewById(R.id.recyclerView_msg);
    }

    /**
     * Reads from whichever popup the application showed last, so it must follow the long click or
     * switch tap that opens the popup; if no new popup appeared, an older one would be read.
     */
    private static TextView popupText(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void listMergesCategoriesAndChatsWithUnreadCounts() {
        RecyclerView list = list(openMessageTab());
        // five categories with notices, the open and the ended chat of this agent
        assertEquals(7, list.getAdapter().getItemCount());
        // The CRM category has one unread notice, shown as "1"; the system category has none, so
        // its badge is hidden rather than showing 0.
        View crm = row(list, rowTitled(list, "CRM提醒"));
        assertEquals("1", ((TextView) crm.findViewById(R.id.tv_unread)).getText().toString());
        View system = row(list, rowTitled(list, "系统消息"));
        assertEquals(View.GONE, system.findViewById(R.id.tv_unread).getVisibility());

        // a row opens its list, carrying the row
        crm.performClick();
        // Under Robolectric the click only records the started intent; the row's bean travels
        // under "DATA", and msgType "1" is the CRM category.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AllMsgActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", ((AllMsgBean) next.getSerializableExtra("DATA")).getMsgType());
    }

    @Test
    public void pullingTheListDownReloadsIt() {
        AllMsgFragment f = openMessageTab();
        RecyclerView list = list(f);
        // Added after the list loaded, so only a reload can show it; the safety row (type "3")
        // then counts two unread.
        state().addNotice(USER, "3", "登录提醒", "您的账号在另一台设备上登录");
        View refresh = f.getView().findViewById(R.id.base_refresh_all);
        // A hand-built drag: down at y 50, moves every 20 px from 70 to 450 with event times
        // offset by y, then up at 450, 400 px below the start, which starts the refresh.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 70; y <= 450; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
        assertTrue(((BaseRefreshLayout) refresh).isRefreshing());
        // Checks that the row exists first, because rowTitled gives -1 when no row matches; the
        // reload's answer arrives after the touch.
        await("the new notice counted", () -> {
            int row = rowTitled(list, "安全提醒");
            return row >= 0 && "2".equals(((TextView) row(list, row).findViewById(R.id.tv_unread)).getText().toString());
        });
    }

    @Test
    public void pinnedRowComesFirstUntilUnpinned() {
        RecyclerView list = list(openMessageTab());
        // The last row is chosen so that pinning visibly moves it to position 0; its title is kept
        // to recognise it there.
        int last = list.getAdapter().getItemCount() - 1;
        String title = ((TextView) row(list, last).findViewById(R.id.tv_title)).getText().toString();

        row(list, last).performLongClick();
        // The popup's top entry reads "置顶" for an unpinned row and "取消置顶" for a pinned one.
        assertEquals("置顶", popupText(R.id.tv_top).getText().toString());
        popupText(R.id.tv_top).performClick();
        await("the pinned row on top", () -> title.equals(((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString()));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_top_mark).getVisibility());
        // The server keeps pinned rows per user: exactly one after pinning, none after unpinning.
        assertEquals(1, state().users.get(USER).topRows.size());

        row(list, 0).performLongClick();
        assertEquals("取消置顶", popupText(R.id.tv_top).getText().toString());
        popupText(R.id.tv_top).performClick();
        await("the row unpinned", () -> state().users.get(USER).topRows.isEmpty()
                && row(list, 0).findViewById(R.id.tv_top_mark).getVisibility() == View.GONE);
    }

    @Test
    public void endedChatLeavesTheOpenChats() {
        AllMsgFragment f = openMessageTab();
        RecyclerView list = list(f);
        TabLayout tabs = f.getView().findViewById(R.id.msg_tab);
        // Tab 1 shows only open chats; of this agent's two chats only 5001 is open, hence one row.
        tabs.getTabAt(1).select();
        await("the open chats", () -> list.getAdapter().getItemCount() == 1);

        // categories offer no end-chat, chats do
        row(list, 0).performLongClick();
        assertEquals(View.VISIBLE, popupText(R.id.tv_end_talk).getVisibility());
        popupText(R.id.tv_end_talk).performClick();
        // Ending the only open chat empties the list, shows the placeholder image and text, and
        // marks 5001 closed on the server.
        await("the empty list", () -> f.getView().findViewById(R.id.img_default).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(state().chats.get("5001").open());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.tv_default).getVisibility());
    }

    @Test
    public void endedChatsAreClearedWhenTheScreenComesBack() {
        AllMsgFragment f = openMessageTab();
        RecyclerView list = list(f);
        assertEquals(7, list.getAdapter().getItemCount());
        // the clear switch is on for a new device; the next resume clears the ended chat
        main.pause().resume();
        // Only the already ended chat 5002 is cleared; the open chat 5001 stays. The list still
        // shows 7 rows until a reload.
        await("the ended chat cleared", () -> state().chats.get("5002").cleared);
        assertFalse(state().chats.get("5001").cleared);
        ((BaseRefreshLayout) f.getView().findViewById(R.id.base_refresh_all)).autoRefresh(0);
        await("the list without it", () -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void chatEndedJustNowIsNotClearedYet() {
        synchronized (state()) {
            // Chat 5001 gets a close time 10_000 ms ago, synchronized on the shared state that the
            // app's requests also change; only the chat that ended long before is cleared on
            // resume.
            state().chats.get("5001").closeMs = System.currentTimeMillis() - 10_000;
        }
        openMessageTab();
        main.pause().resume();
        await("the chat ended two hours ago cleared", () -> state().chats.get("5002").cleared);
        assertFalse(state().chats.get("5001").cleared);
    }

    @Test
    public void onlineSwitchAsksBeforeGoingOnline() {
        AllMsgFragment f = openMessageTab();
        Switch online = f.getView().findViewById(R.id.online_switch);
        // The switch status is saved per device id.
        String device = DeviceUtil.INSTANCE.getAppDeviceId();
        // Under the saved status, the switch starts checked.
        await("the saved status shown", online::isChecked);

        // Switching off saves "0" at once, with no popup.
        online.performClick();
        await("status 0 saved", () -> "0".equals(state().users.get(USER).onlineSwitch.get(device)));

        // Switching on first shows a confirm popup, and only confirm saves "1".
        online.performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        popupText(R.id.confirm).performClick();
        await("status 1 saved", () -> "1".equals(state().users.get(USER).onlineSwitch.get(device)));

        // a desktop login switches the phone off
        EventBus.getDefault().post("SWITCH_STATUS");
        // The check right after post expects the switch unchecked at once; saving "0" to the
        // server follows later.
        assertFalse(online.isChecked());
        await("status 0 saved again", () -> "0".equals(state().users.get(USER).onlineSwitch.get(device)));
    }

    @Test
    public void cardBookAndDeviceLoginEntries() {
        AllMsgFragment f = openMessageTab();
        // The visitor-card entry opens NameCardActivity, and the web entry opens
        // LoginFromActivity.
        f.getView().findViewById(R.id.tv_visitor_card).performClick();
        assertEquals(NameCardActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        f.getView().findViewById(R.id.liner_web).performClick();
        assertEquals(LoginFromActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
