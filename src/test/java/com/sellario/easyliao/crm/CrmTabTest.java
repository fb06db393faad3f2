/*
 * Tests the CRM tab opened through the CrmTest helpers. The shortcut buttons must start the web
 * list screen with a token-bearing URL. The unread badges must match the server's records, and are
 * capped at 99+ or hidden at zero. The three seeded boards must draw their charts, and a chart
 * type picked from a popup must be saved and come back after a reload. Extra kinds and a ranking
 * board must draw a full set of series and bars. Server state is always seeded under its lock
 * before the tab opens, and the pending helper gives the badge counts to expect.
 */
package com.sellario.easyliao.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.sellario.easyliao.R;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.view.AAChartCoreLib.AAChartCreator.AAChartView;
import com.sellario.easyliao.view.webview.WebViewCommonActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import stubserver.State;

public class CrmTabTest extends CrmTest {

    @Test
    public void shortcutsOpenTheirWebListsAndBadgesShowTheServersCounts() {
        View tab = openCrmTab();
        // ids and pages are parallel arrays: the button at index i must open the page fragment at
        // index i.
        int[] ids = {R.id.tv_clue, R.id.tv_client, R.id.tv_search, R.id.tv_clue_sea, R.id.tv_client_sea, R.id.tv_pact_sea, R.id.tv_pact_clue};
        String[] pages = {"#/list?type=clue", "#/list?type=customer", "#/search", "#/list?type=clueSeas",
                "#/list?type=customerSeas", "#/list?type=appointment", "#/appointmentCustomer"};
        String token = SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN());
        for (int i = 0; i < ids.length; i++) {
            tab.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass checks exactly
            // the intent that its own click started.
            Intent web = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(WebViewCommonActivity.class.getName(), web.getComponent().getClassName());
            // The URL is built as server base + web app path + the stored token + the page
            // fragment. For tv_clue it ends in "?token=" followed by the token and
            // "#/list?type=clue".
            assertEquals(server().baseUrl() + "webcall-app/app/view/?token=" + token + pages[i], web.getStringExtra("PATH_URL"));
        }

        // not yet handled clues and customers of the user: 2 + 1 in the seed
        waitFor("the badges", () -> ((TextView) tab.findViewById(R.id.tv_dot_clue)).getText().length() > 0);
        assertEquals(String.valueOf(pending("新增线索")), ((TextView) tab.findViewById(R.id.tv_dot_clue)).getText().toString());
        assertEquals(String.valueOf(pending("新增客户")), ((TextView) tab.findViewById(R.id.tv_dot_client)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_dot_client).getVisibility());
    }

    @Test
    public void badgesAreCappedAt99AndHiddenAtZero() {
        synchronized (server().state()) {
            // All customer records are removed so that the customer badge count is 0. Then 120
            // pending (status "1") clue records are added for the user today, which pushes the
            // clue count past 99.
            server().state().crmRecords.removeIf(r -> r.kind.equals("新增客户"));
            for (int i = 0; i < 120; i++) {
                State.CrmRecord r = new State.CrmRecord();
                r.day = LocalDate.now();
                r.userId = ME;
                r.kind = "新增线索";
                r.source = "百度";
                r.stage = "线索";
                r.status = "1";
                server().state().crmRecords.add(r);
            }
        }
        View tab = openCrmTab();
        // The two rules are checked here: 120 pending clues show as "99+", and a zero count hides
        // the badge with GONE rather than showing 0.
        waitFor("the badges", () -> "99+".equals(((TextView) tab.findViewById(R.id.tv_dot_clue)).getText().toString()));
        waitFor("no customer badge", () -> tab.findViewById(R.id.tv_dot_client).getVisibility() == View.GONE);
    }

    @Test
    public void boardsShowTheServersChartsAndAChangedChartTypeIsSaved() {
        openCrmTab();
        // the seeded choice: number cards, pie chart, funnel, for today and the user
        assertEquals(3, boards().getAdapter().getItemCount());
        LocalDate today = LocalDate.now();
        View numbers = board(0);
        assertEquals("线索客户概况", boardName(0));
        assertEquals(View.VISIBLE, numbers.findViewById(R.id.lin_list_item).getVisibility());
        for (String kind : Arrays.asList("新增线索", "新增客户", "跟进记录", "新增合同")) {
            // The kind is used as the assertion message, so a failure names the card that differs.
            assertEquals(kind, String.valueOf(count(kind, Collections.singleton(ME), today, today)), cardValue(numbers, kind));
        }
        // the board's other charts are filled too (one line per kind), shown when chosen
        assertEquals(4, ((LineChart) numbers.findViewById(R.id.line_chart)).getData().getDataSetCount());
        PieChart pie = board(1).findViewById(R.id.pie_chart);
        assertEquals(View.VISIBLE, pie.getVisibility());
        assertEquals(4, pie.getData().getDataSet().getEntryCount());
        AAChartView funnel = board(2).findViewById(R.id.AAChartView_funnel);
        assertEquals(View.VISIBLE, funnel.getVisibility());
        assertEquals(Arrays.asList("线索", "意向", "报价", "成交"), funnel.getLabels());

        // the first board as a bar chart: shown at once, saved on the server, still so after a reload
        numbers.findViewById(R.id.pop_one).performClick();
        // The chart-type menu is a popup window, so its content is read from Robolectric's latest
        // popup rather than from the activity.
        View choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the first board offers number cards, pie, bar and line charts, no funnel
        assertTrue(choices.findViewById(R.id.tv_spinner_bar).isEnabled());
        assertFalse(choices.findViewById(R.id.tv_spinner_funnel).isEnabled());
        choices.findViewById(R.id.tv_spinner_bar).performClick();
        assertEquals(View.VISIBLE, numbers.findViewById(R.id.bar_chart).getVisibility());
        assertEquals(View.GONE, numbers.findViewById(R.id.lin_list_item).getVisibility());
        // The test waits until the server's state for the user holds "bar" at entry 1 of
        // boardTypes.
        waitFor("the saved chart type", () -> "bar".equals(me().boardTypes.get(1)));

        // backToCrmTab pauses and resumes main. The bar chart being visible again afterwards shows
        // that the type came back with the reload.
        backToCrmTab();
        waitFor("the reloaded board", () -> board(0).findViewById(R.id.bar_chart).getVisibility() == View.VISIBLE);
        BarChart bars = board(0).findViewById(R.id.bar_chart);
        assertEquals(4, bars.getData().getDataSetCount());
        assertEquals(View.GONE, board(0).findViewById(R.id.lin_list_item).getVisibility());
    }

    @Test
    public void boardsDrawEveryCardSeriesAndBarGroup() {
        synchronized (server().state()) {
            // Three more kinds make seven card kinds in all. Board 5 is put first in the user's
            // boards, so the ranking board sits at position 0 and the number board moves to 1.
            for (String kind : Arrays.asList("新增商机", "新增回款", "新增订单")) {
                server().state().crm.getAsJsonArray("kinds").add(kind);
            }
            me().boards.add(0, 5);
        }
        openCrmTab();
        // the ranking of the user alone: one series, named after the consultant, from x 0
        BarChart ranking = board(0).findViewById(R.id.bar_chart);
        assertEquals("张三", ranking.getData().getDataSetByIndex(0).getLabel());
        // With a delta of 0 the first x value must be exactly 0.
        assertEquals(0f, ranking.getData().getXMin(), 0f);

        View numbers = board(1);
        // Seven data sets means the 4 seeded kinds plus the 3 added ones, one series per kind.
        assertEquals(7, ((LineChart) numbers.findViewById(R.id.line_chart)).getData().getDataSetCount());
        BarChart bars = numbers.findViewById(R.id.bar_chart);
        assertEquals(7, bars.getData().getDataSetCount());
        // the last group of bars lies inside the x axis
        assertTrue(bars.getData().getXMax() + bars.getData().getBarWidth() / 2 <= bars.getXAxis().getAxisMaximum() + 1e-4f);

        // expanded, the seventh card shows its value beside the logo block
        numbers.findViewById(R.id.open_close).performClick();
        waitFor("the seventh card", () -> "0".equals(cardValue(board(1), "新增订单")));
    }

    /**
     * Counts the user's records of a kind whose status is "1", over all days. Unlike count, it has
     * no date range, matching what the badges show.
     */
    private static int pending(String kind) {
        int n = 0;
        for (State.CrmRecord r : server().state().crmRecords) {
            if (r.userId.equals(ME) && r.kind.equals(kind) && r.status.equals("1")) {
                n++;
            }
        }
        return n;
    }
}
