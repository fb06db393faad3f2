/*
 * Tests the board chooser opened from the CRM tab's edit button. The helpers read the names in the
 * chosen list and in the candidate list, and tap a row's icon by its name. The tests check that a
 * fourth board is refused, that a committed choice is saved on the server and shown on the
 * dashboard, that a next page that failed is requested again, and that dropping every board shows
 * the empty dashboard.
 */
package com.sellario.easyliao.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellario.easyliao.R;
import com.sellario.easyliao.crm.activity.EditCRMChartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditBoardsTest extends CrmTest {

    /**
     * As with the other screens opened from the tab, main is paused here and must be resumed by
     * the test. The wait for 5 names means the 3 chosen boards plus the 2 remaining candidates are
     * all laid out.
     */
    private EditCRMChartActivity openBoardChoice() {
        crm().getView().findViewById(R.id.tv_edit_view).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        EditCRMChartActivity a = Robolectric.buildActivity(EditCRMChartActivity.class, intent).setup().get();
        waitFor("the boards to choose from", () -> names(a, R.id.chart_list_delete).size() + names(a, R.id.chart_list_add).size() == 5);
        return a;
    }

    /**
     * Only laid-out child views are read, so a row scrolled out of view is missing from the
     * result. The looper is idled first so that changes from a previous tap are applied.
     */
    private static List<String> names(EditCRMChartActivity a, int list) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView rows = a.findViewById(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_left)).getText().toString());
        }
        return out;
    }

    /** Taps the add or remove icon of the named board. */
    private static void tap(EditCRMChartActivity a, int list, String name) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView rows = a.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_left)).getText().toString())) {
                row.findViewById(R.id.img_left).performClick();
                return;
            }
        }
        // An unknown name fails the test, so a misspelt board does not pass silently as a tap that
        // did nothing.
        throw new AssertionError("no board " + name);
    }

    /**
     * The count comes from the adapter, but boardName needs a laid-out card and board() asserts
     * one exists. So every board must be on screen for this to succeed.
     */
    private List<String> dashboard() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < boards().getAdapter().getItemCount(); i++) {
            out.add(boardName(i));
        }
        return out;
    }

    @Test
    public void pickedAndDroppedBoardsAreSavedAndShown() {
        openCrmTab();
        EditCRMChartActivity a = openBoardChoice();
        assertEquals(Arrays.asList("线索客户概况", "客户来源分析", "销售漏斗"), names(a, R.id.chart_list_delete));
        // a fourth board is refused
        tap(a, R.id.chart_list_add, "咨询师排行");
        assertEquals(3, names(a, R.id.chart_list_delete).size());

        tap(a, R.id.chart_list_delete, "线索客户概况");
        tap(a, R.id.chart_list_add, "咨询师排行");
        assertEquals(Arrays.asList("客户来源分析", "销售漏斗", "咨询师排行"), names(a, R.id.chart_list_delete));
        a.findViewById(R.id.tv_commit).performClick();
        waitFor("the saved boards", a::isFinishing);
        // The saved ids follow the chosen order: the two kept boards and then the newly added
        // board 5.
        assertEquals(Arrays.asList(2, 3, 5), me().boards);

        main.resume();
        waitFor("the new boards", () -> dashboard().equals(Arrays.asList("客户来源分析", "销售漏斗", "咨询师排行")));
    }

    /** Scrolls the candidate list to its end, as a finger does to load the next page. */
    private static void scrollToEnd(RecyclerView list) {
        // The upward scroll first moves the list to its top, so the downward scroll always travels
        // to the end instead of doing nothing when the list is already there.
        list.scrollBy(0, -10_000);
        list.scrollBy(0, 10_000);
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() {
        openCrmTab();
        EditCRMChartActivity a = openBoardChoice();
        com.sellario.easyliao.view.recycle.BaseRefreshLayout more = a.findViewById(R.id.base_refresh_all);
        synchronized (server().state()) {
            // a second page: boards 21 and 22
            for (int id = 6; id <= 22; id++) {
                com.google.gson.JsonObject b = new com.google.gson.JsonObject();
                b.addProperty("id", id);
                b.addProperty("name", "看板" + id);
                server().state().crm.getAsJsonArray("boards").add(b);
            }
            // the board list alone answers 401, so no other screen's request signs the user out
            server().state().answers.put("GET {c}/report/list", 401);
        }
        RecyclerView candidates = a.findViewById(R.id.chart_list_add);
        scrollToEnd(candidates);
        // Loading must begin at once when the end is reached.
        assertTrue(more.isLoading());
        await("the failed page", () -> !more.isLoading());
        synchronized (server().state()) {
            // Once the 401 is cleared, the second scroll has to fetch the same page again; a page
            // skipped after the failure would never reach 4 items.
            server().state().answers.remove("GET {c}/report/list");
        }
        scrollToEnd(candidates);
        // 4 items means the 2 earlier candidates plus boards 21 and 22.
        await("the second page", () -> candidates.getAdapter().getItemCount() == 4);
    }

    @Test
    public void withEveryBoardDroppedTheDashboardSaysSo() {
        openCrmTab();
        EditCRMChartActivity a = openBoardChoice();
        for (String name : Arrays.asList("线索客户概况", "客户来源分析", "销售漏斗")) {
            tap(a, R.id.chart_list_delete, name);
        }
        a.findViewById(R.id.tv_commit).performClick();
        waitFor("the saved boards", a::isFinishing);
        // All three boards were removed before the commit, so the saved list must be empty.
        assertEquals(0, me().boards.size());

        main.resume();
        // With no boards, the placeholder layout is visible and the board list has no cards.
        waitFor("the empty dashboard", () -> crm().getView().findViewById(R.id.ll_default_null).getVisibility() == View.VISIBLE);
        assertEquals(0, boards().getChildCount());
    }
}
