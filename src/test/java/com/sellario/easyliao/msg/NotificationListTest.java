/*
 * Tests the notification list screen that a message-centre row opens, for each of the five notice
 * types. openList taps a row in the centre and launches AllMsgActivity with the intent that tap
 * recorded. It then waits for the first page and for the refresh layout to settle; screen holds
 * that activity for later lookups. Paging tests count the server's page requests by path and
 * scroll to make the list load more. They set or clear canned answer codes through answer, so a
 * page can fail or come back empty. Other tests cover marking read by tap, by the all-read button
 * and on opening the system list, and closing when started without a row.
 */
package com.sellario.easyliao.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellario.easyliao.R;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.msg.activity.AllMsgActivity;
import com.sellario.easyliao.msg.fragment.AllMsgFragment;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.view.recycle.BaseRefreshLayout;
import com.sellario.easyliao.view.webview.WebViewCommonActivity;

import org.junit.Test;

/** A notification list opened from its message-centre row (paging, read one, read all). */
public class NotificationListTest extends MsgTest {

    /**
     * Reassigned by each openList, so the loops over the five lists always read the screen opened
     * last.
     */
    private AllMsgActivity screen;

    /** Opens the list of the message-centre row titled title and waits for its first page and the list at rest. */
    private RecyclerView openList(String title) {
        // Logs in and opens the centre first; the two-argument form reuses an open centre for
        // several lists.
        return openList(openMessageTab(), title);
    }

    private RecyclerView openList(AllMsgFragment centre, String title) {
        RecyclerView rows = centre.getView().findViewById(R.id.recyclerView_msg);
        row(rows, rowTitled(rows, title)).performClick();
        // Robolectric only records the intent the tap started, so the list screen is launched by
        // hand with that intent.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        screen = launch(AllMsgActivity.class, next).get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        await("the first page", () -> list.getAdapter().getItemCount() > 0);
        moment(); // the system list, once read, loads its first page again
        BaseRefreshLayout refresh = screen.findViewById(R.id.base_refresh);
        // Waiting here lets the extra reload that moment allowed for finish before any test
        // scrolls.
        await("the list at rest", () -> !refresh.isRefreshing());
        return list;
    }

    private void addCrmNotices(int n) {
        for (int i = 0; i < n; i++) {
            // All are msgType "1", the CRM list, with distinct bodies by index.
            state().addNotice(USER, "1", "客户跟进提醒", "跟进客户 " + i);
        }
    }

    /** Requests for a page of a notification list so far. */
    private long pageRequests() {
        // Counts every page request so far, for any list, so tests compare counts before and after
        // an action.
        return state().calls().stream().filter(c -> c.endsWith("/message/type/page")).count();
    }

    @Test
    public void crmListLoadsTwentyAtATime() {
        // 23 added plus two CRM notices already on the server gives 25: a first page of 20, then
        // 5. Once all rows are in, another scroll to the end sends no request.
        addCrmNotices(23);
        RecyclerView list = openList("CRM提醒");
        assertEquals(20, list.getAdapter().getItemCount());

        list.scrollBy(0, 100_000);
        await("the second page", () -> list.getAdapter().getItemCount() == 25);
        long pages = pageRequests();
        list.scrollBy(0, 100_000);
        moment();
        assertEquals(pages, pageRequests());
    }

    @Test
    public void pagePastTheLastKeepsTheRows() {
        // 38 plus the two existing make exactly two full pages of 20. A full second page leads the
        // list to ask for a third, which comes back empty. The rows stay at 40, the empty view tv1
        // stays hidden, and later scrolls request nothing more.
        addCrmNotices(38);
        RecyclerView list = openList("CRM提醒");
        list.scrollBy(0, 100_000);
        await("the second page", () -> list.getAdapter().getItemCount() == 40);
        long pages = pageRequests();
        list.scrollBy(0, 100_000);
        await("the empty third page", () -> pageRequests() == pages + 1);
        moment();
        assertEquals(40, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.tv1).getVisibility());
        list.scrollBy(0, -100_000);
        list.scrollBy(0, 100_000);
        moment();
        assertEquals(pages + 1, pageRequests());
    }

    /** The five lists: CRM, call, safety, system and online messages (msgType 1 to 5). */
    private static final String[] LISTS = {"CRM提醒", "通话提醒", "安全提醒", "系统消息", "在线消息"};

    private int noticesOfType(String type) {
        synchronized (state()) {
            // Adds 20 notices so each list has a second page. The count is taken inside the same
            // synchronized block, so it is the total once all pages load.
            for (int i = 0; i < 20; i++) {
                state().addNotice(USER, type, "提醒", "提醒 " + i);
            }
            return (int) state().notices.stream().filter(n -> USER.equals(n.userId) && type.equals(n.msgType)).count();
        }
    }

    /** The server answers the list pages with this code and no data (null: as usual). */
    private static void answer(Integer code) {
        synchronized (state()) {
            // Keyed by method and path template; null clears every canned answer, not only this
            // one.
            if (code == null) state().answers.clear(); else state().answers.put("GET {c}/message/type/page", code);
        }
    }

    /** Scrolls the list to its end, with the server answering its next page with code, until that page is answered. */
    private void loadMoreAnswered(RecyclerView list, int code) {
        // The code is set before counting, so the next page request is answered with it.
        answer(code);
        long pages = pageRequests();
        await("the next page", () -> {
            // back and to the end again, until the list, laid out and at rest, asks for its next page
            list.scrollBy(0, -100_000);
            list.scrollBy(0, 100_000);
            return pageRequests() > pages;
        });
        moment();
    }

    @Test
    public void failedPageIsAskedForAgain() {
        AllMsgFragment centre = openMessageTab();
        for (int type = 1; type <= LISTS.length; type++) {
            int total = noticesOfType(String.valueOf(type));
            RecyclerView list = openList(centre, LISTS[type - 1]);
            // A 401 fails page 2. After the answer is cleared, scrolling again must fetch that
            // same page and reach the full total, so the failed page is neither skipped nor
            // counted as loaded.
            loadMoreAnswered(list, 401);
            answer(null);
            list.scrollBy(0, -100_000);
            list.scrollBy(0, 100_000);
            await(LISTS[type - 1] + " page 2", () -> list.getAdapter().getItemCount() == total);
        }
        moment(); // the 401s' late answers land here, not in the next test
    }

    @Test
    public void pageWithoutDataKeepsTheRowsOrShowsTheEmptyList() {
        AllMsgFragment centre = openMessageTab();
        for (int type = 1; type <= LISTS.length; type++) {
            noticesOfType(String.valueOf(type));
            RecyclerView list = openList(centre, LISTS[type - 1]);
            // Answered 0 with no data, the next page keeps the 20 loaded rows. A full reload still
            // answered 0 empties the list and shows tv1.
            loadMoreAnswered(list, 0);
            assertEquals(20, list.getAdapter().getItemCount());
            ((BaseRefreshLayout) screen.findViewById(R.id.base_refresh)).autoRefresh(0);
            await(LISTS[type - 1] + " empty", () -> screen.findViewById(R.id.tv1).getVisibility() == View.VISIBLE);
            assertEquals(0, list.getAdapter().getItemCount());
            // Cleared at the end of each round, so the next list starts with normal answers.
            answer(null);
        }
    }

    @Test
    public void tapMarksReadAndOpensTheDetailPage() {
        RecyclerView list = openList("CRM提醒");
        View first = row(list, 0);
        // The first row is the server's unread notice for customer c-101, so its dot shows.
        assertEquals("客户跟进提醒", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.v_dot).getVisibility());

        first.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewCommonActivity.class.getName(), detail.getComponent().getClassName());
        // The detail URL is the server base plus the web app path with a token query, and a hash
        // route naming customer c-101 and tag APP; the full URL is the failure message.
        assertTrue(detail.getStringExtra("PATH_URL"), detail.getStringExtra("PATH_URL")
                .startsWith(server().baseUrl() + "webcall-app/app/view/?token=")
                && detail.getStringExtra("PATH_URL").endsWith("#/detail?type=customer&id=c-101&tag=APP"));
        await("the notice read", () -> state().notices.stream().anyMatch(n -> "c-101".equals(n.dataId) && n.read));
        await("the dot gone", () -> row(list, 0).findViewById(R.id.v_dot).getVisibility() != View.VISIBLE);

        // read stays read: a pull reloads the page from the server
        long before = pageRequests();
        ((BaseRefreshLayout) screen.findViewById(R.id.base_refresh)).autoRefresh(0);
        await("the page reloaded", () -> pageRequests() > before);
        moment();
        // After the reload the row comes from the server's read flag, and its dot is INVISIBLE,
        // not GONE.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.v_dot).getVisibility());
    }

    @Test
    public void markAllReadClearsTheDotsAndTheUnreadCount() {
        // The 3 added plus the one unread CRM notice the centre already showed make 4, the drop in
        // the user's unread total after all-read.
        addCrmNotices(3);
        RecyclerView list = openList("CRM提醒");
        int before = state().unreadCount(USER);

        screen.findViewById(R.id.tv_all_read).performClick();
        await("all CRM notices read", () -> state().notices.stream().noneMatch(n -> "1".equals(n.msgType) && !n.read));
        assertEquals(before - 4, state().unreadCount(USER));
        await("no dot left", () -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                if (row(list, i).findViewById(R.id.v_dot).getVisibility() == View.VISIBLE) return false;
            }
            return true;
        });

        // back on the main screen the tab badge count is fetched again
        main.pause().resume();
        // Resuming the main screen fetches the count again and stores it under "unRead".
        await("the badge count", () -> SpUtil.INSTANCE.getInt("unRead") == state().unreadCount(USER));
    }

    @Test
    public void systemListIsReadOnOpen() {
        state().addNotice(USER, "4", "系统通知", "新版本已发布");
        openList("系统消息");
        // Only opening the list, with no tap, marks this user's type "4" notices read.
        await("system notices read", () -> state().notices.stream().noneMatch(n -> "4".equals(n.msgType) && USER.equals(n.userId) && !n.read));
    }

    @Test
    public void startedWithoutARowItCloses() {
        loggedIn();
        main = launch(MainActivity.class, null);
        // skipTo starts the list screen without a row, so the launched screen finishes at once.
        AllMsgActivity.Companion.skipTo(main.get());
        screen = launch(AllMsgActivity.class, shadowOf(main.get()).getNextStartedActivity()).get();
        assertTrue(screen.isFinishing());
    }
}
