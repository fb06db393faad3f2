/*
 * Tests the consultant picker that the CRM tab opens. The openConsultants helper taps the
 * consultant entry, builds ConsultantActivity from the intent that tap started, and waits until
 * department rows are laid out. The first test opens a department, selects people, commits, and
 * then checks three things: the report users saved on the server, the tab's consultant label, and
 * the first board's figures. The second test nests a person three levels down and checks that the
 * top department still counts them.
 */
package com.sellario.easyliao.crm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellario.easyliao.R;
import com.sellario.easyliao.crm.activity.ConsultantActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ConsultantTest extends CrmTest {

    /**
     * Main is paused before the picker is built, as when one screen opens over another, so callers
     * must later call main.resume(). The wait needs both adapter items and laid-out children,
     * because row() reads views through the layout manager, and findViewByPosition returns null
     * for a row that is not yet laid out.
     */
    private ActivityController<ConsultantActivity> openConsultants() {
        crm().getView().findViewById(R.id.tv_consultant).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        main.pause();
        ActivityController<ConsultantActivity> c = Robolectric.buildActivity(ConsultantActivity.class, intent).setup();
        waitFor("the departments", () -> rows(c.get()).getAdapter().getItemCount() > 0 && rows(c.get()).getChildCount() > 0);
        return c;
    }

    private static RecyclerView rows(ConsultantActivity a) {
        return a.findViewById(R.id.recyclerView);
    }

    private static View row(ConsultantActivity a, int position) {
        // The main looper is idled first so that pending layout passes run after a click that
        // changed the list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return rows(a).getLayoutManager().findViewByPosition(position);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void theChosenConsultantsAreSavedAndTheBoardsFollowThem() {
        openCrmTab();
        ActivityController<ConsultantActivity> c = openConsultants();
        ConsultantActivity a = c.get();
        // the company's tree: 销售部 (销售一组 with two people, and the user), an empty department
        assertEquals("销售部(3人)", text(row(a, 0), R.id.tv_name));
        // Tapping a department row opens it, and the list then shows that department's children.
        // Here that is the sub-group and one person, which is why the adapter has 2 items
        // afterwards.
        row(a, 0).performClick();
        assertEquals("销售一组(2人)", text(row(a, 0), R.id.tv_name));
        assertEquals(2, rows(a).getAdapter().getItemCount());
        // The img of the sub-group row selects its two people, and the img of the second row
        // selects the user, which gives the count of 3.
        row(a, 0).findViewById(R.id.img).performClick();
        row(a, 1).findViewById(R.id.img).performClick();
        assertEquals("已选3人", text(a.getWindow().getDecorView(), R.id.tv_selected_num));
        a.findViewById(R.id.tv_commit_people).performClick();
        List<String> chosen = Arrays.asList(ME, "13800000001", "13800000002");
        // The picker finishes only after the commit. The saved users are then compared as sets
        // because the order of reportUsers is not checked.
        waitFor("the saved consultants", () -> a.isFinishing());
        assertEquals(new HashSet<>(chosen), new HashSet<>(me().reportUsers));
        // The picker is torn down and main is resumed, which brings the CRM tab back so that it
        // shows the new consultant count and board figures.
        c.pause().stop().destroy();

        main.resume();
        assertEquals("3个咨询师", text(crm().getView(), R.id.tv_consultant));
        LocalDate today = LocalDate.now();
        // The expected value is counted from the server records of all three chosen users for
        // today only, which is the range the first board's 新增线索 card shows.
        String expected = String.valueOf(count("新增线索", chosen, today, today));
        waitFor("the boards of the three", () -> expected.equals(cardValue(board(0), "新增线索")));

        // the choice is shown again on the next visit
        ActivityController<ConsultantActivity> again = openConsultants();
        assertEquals("已选3人", text(again.get().getWindow().getDecorView(), R.id.tv_selected_num));
    }

    @Test
    public void aPersonChosenThreeDepartmentsDownCountsInEveryDepartmentAbove() {
        // The seeded department tree is changed while the server state is locked, as every state
        // edit in these tests is.
        synchronized (server().state()) {
            // 销售部 > 销售一组 (李四) > 销售一小组 (王五)
            com.google.gson.JsonObject group = server().state().depts.get(0).getAsJsonObject().getAsJsonArray("children").get(0).getAsJsonObject();
            // This drops the group's second user and adds a nested sub-group whose only member is
            // 13800000002, so one person now sits three levels down.
            group.getAsJsonArray("users").remove(1);
            group.add("children", new com.google.gson.JsonParser().parse("[{\"id\":\"d4\",\"name\":\"销售一小组\",\"users\":[\"13800000002\"]}]"));
        }
        openCrmTab();
        ConsultantActivity a = openConsultants().get();
        // The three taps open the department, the group and the sub-group in turn, so row 0 ends
        // up as the person.
        row(a, 0).performClick();
        row(a, 0).performClick();
        row(a, 0).performClick();
        assertEquals("王五", text(row(a, 0), R.id.tv_name));
        row(a, 0).findViewById(R.id.img).performClick();
        ((android.view.ViewGroup) a.findViewById(R.id.ll_dept_nav)).getChildAt(0).performClick();
        assertEquals("已选1人", text(row(a, 0), R.id.tv_right));
    }
}
