/*
 * Tests the date range chooser of the CRM tab. Each test opens the CRM tab, taps the range text to
 * start ChooseDateActivity, and acts on the chooser. It then checks what the chooser stored
 * through SpUtil, and, after resuming main, the tab's label and board. openChooseDate builds the
 * chooser by hand from the intent main started and pauses main while the chooser is in front.
 * expectClues compares the board's clue card with a count computed for the same days.
 */
package com.sellario.easyliao.crm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.hjq.bar.TitleBar;
import com.sellario.easyliao.R;
import com.sellario.easyliao.crm.activity.ChooseDateActivity;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * main, crm(), openCrmTab, board, cardValue, count, waitFor and ME come from CrmTest.
 */
public class ChooseDateTest extends CrmTest {

    private ChooseDateActivity openChooseDate() {
        crm().getView().findViewById(R.id.tv_choose_date).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Pauses main as the chooser covering it would. Tests resume it before checking the tab's
        // label and board.
        main.pause();
        return Robolectric.buildActivity(ChooseDateActivity.class, intent).setup().get();
    }

    private void expectClues(LocalDate from, LocalDate to) {
        // The board shows text, so the expected count is compared as its decimal string.
        String expected = String.valueOf(count("新增线索", Collections.singleton(ME), from, to));
        waitFor("the clues of " + from + ".." + to, () -> expected.equals(cardValue(board(0), "新增线索")));
    }

    @Test
    public void aPresetIsStoredShownAndReportedOn() {
        openCrmTab();
        ChooseDateActivity dates = openChooseDate();
        dates.findViewById(R.id.rb_5).performClick();
        assertEquals(true, dates.isFinishing());
        // Choosing preset 5 finishes the chooser and stores its id "5".
        assertEquals("5", SpUtil.INSTANCE.getString(Constant.INSTANCE.getDATE_ID()));

        main.resume();
        assertEquals("近30天", ((TextView) crm().getView().findViewById(R.id.tv_choose_date)).getText().toString());
        // Thirty days ending today: for example, today minus 29 days through today counts 30 days.
        expectClues(LocalDate.now().minusDays(29), LocalDate.now());
    }

    @Test
    public void aCustomRangeIsStoredShownAndReportedOn() {
        openCrmTab();
        LocalDate end = LocalDate.now();
        // The first of this month through today. On the first day of a month, start and end are
        // the same day.
        LocalDate start = end.withDayOfMonth(1);
        ChooseDateActivity dates = openChooseDate();
        dates.findViewById(R.id.tv_start_time).performClick();
        pick(start);
        assertEquals(start.toString(), ((TextView) dates.findViewById(R.id.tv_start_time)).getText().toString());
        dates.findViewById(R.id.tv_end_time).performClick();
        pick(end);
        // Picking the end date closes the chooser, and a custom range leaves the stored preset id
        // empty.
        assertEquals(true, dates.isFinishing());
        assertEquals("", SpUtil.INSTANCE.getString(Constant.INSTANCE.getDATE_ID()));

        main.resume();
        // For a custom range, the label is the start date followed by "...".
        assertEquals(start + "...", ((TextView) crm().getView().findViewById(R.id.tv_choose_date)).getText().toString());
        expectClues(start, end);
    }

    @Test
    public void resetGoesBackToToday() {
        // Stored before the tab opens, so the reset below has a start time to clear.
        SpUtil.INSTANCE.putString(Constant.INSTANCE.getSTART_TIME(), LocalDate.now().minusDays(9).toString());
        openCrmTab();
        ChooseDateActivity dates = openChooseDate();
        ((TitleBar) dates.findViewById(R.id.date_titleBar)).getRightView().performClick();
        assertEquals("1", SpUtil.INSTANCE.getString(Constant.INSTANCE.getDATE_ID()));
        assertEquals("今天", SpUtil.INSTANCE.getString(Constant.INSTANCE.getDATE_TEXT()));
        assertEquals("", SpUtil.INSTANCE.getString(Constant.INSTANCE.getSTART_TIME()));
        // After the reset, the start field goes back to its placeholder text.
        assertEquals("请选择开始时间", ((TextView) dates.findViewById(R.id.tv_start_time)).getText().toString());
    }

    /** Confirms a date in the date picker that is showing. */
    private static void pick(LocalDate date) {
        // The picker is the latest dialog Robolectric has seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        List<NumberPicker> wheels = new ArrayList<>();
        TextView confirm = null;
        for (View v : views) {
            if (v instanceof NumberPicker) {
                wheels.add((NumberPicker) v);
            } else if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) {
                confirm = (TextView) v;
            }
        }
        // The wheels are taken in the order they were collected: year, then month (1 to 12 as
        // LocalDate gives it), then day.
        wheels.get(0).setValue(date.getYear());
        wheels.get(1).setValue(date.getMonthValue());
        wheels.get(2).setValue(date.getDayOfMonth());
        // confirm stays null, and this throws, if the dialog has no "确定" text view.
        confirm.performClick();
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        // Does not descend into a NumberPicker, so its inner views are not collected. The wheels
        // stay in their depth-first dialog order.
        if (v instanceof ViewGroup && !(v instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
