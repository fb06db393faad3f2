/*
 * Tests the visitor card screen that opens from the right view of the chat's title bar. openCard
 * logs in and opens the chat with the seeded visitor. It then taps the title's right view, checks
 * that the started intent targets IMCardActivity, and opens that screen. Card tests switch to the
 * second page through cardRows, edit rows through popups and dialogs found as Robolectric's latest
 * ones, and read the saved card back from the stub server. closeScreens destroys every opened
 * screen after each test.
 */
package com.sellario.easyliao.chat;

import static com.sellario.easyliao.chat.ChatScreens.findText;
import static com.sellario.easyliao.chat.ChatScreens.nextStarted;
import static com.sellario.easyliao.chat.ChatScreens.openChatFromMessageCentre;
import static com.sellario.easyliao.chat.ChatScreens.rowWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hjq.bar.TitleBar;
import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.msg.activity.IMCardActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Visitor info and the visitor card (IMCardActivity), opened from the chat's title. */
public class VisitorCardTest extends AppTest {

    @After
    public void closeScreens() throws ReflectiveOperationException {
        ChatScreens.closeAll();
    }

    /**
     * Set by openCard, or directly in startedWithoutAVisitorItCloses. The title and cardRows
     * helpers read through it.
     */
    private FragmentActivity card;

    private void openCard() {
        loggedIn();
        FragmentActivity chat = openChatFromMessageCentre("王先生");
        TitleBar title = ChatScreens.chatFragment(chat).getView().findViewById(R.id.im_title_bar);
        // The right view of the chat title is what starts the card screen.
        title.getRightView().performClick();
        Intent intent = nextStarted(chat);
        assertEquals(IMCardActivity.class.getName(), intent.getComponent().getClassName());
        card = ChatScreens.open(IMCardActivity.class, intent);
    }

    private TitleBar title() {
        return card.findViewById(R.id.titleBar);
    }

    private RecyclerView cardRows() {
        ((ViewPager) card.findViewById(R.id.im_viewPager)).setCurrentItem(1, false);
        RecyclerView[] rows = new RecyclerView[1];
        await("card rows", () -> (rows[0] = card.findViewById(R.id.list_visitor_card)) != null
                && rows[0].getAdapter() != null && rows[0].getAdapter().getItemCount() > 0);
        return rows[0];
    }

    private JsonObject serverCard() {
        synchronized (server().state()) {
            // A deep copy taken under the lock: callers get a snapshot that later server edits do
            // not change. Each call takes a new snapshot, so awaits see updates.
            return server().state().cards.get("vs-001").deepCopy();
        }
    }

    @Test
    public void infoAndCardEditsAreSaved() {
        openCard();
        assertEquals("王先生", title().getTitle().toString());
        // tab 1: the visitor's info from the server
        await("visitor info", () -> findText(card.findViewById(R.id.tv_visit_ip), "203.0.113.10") != null);
        assertNotNull(findText(card.findViewById(R.id.tv_system_type), "Windows 10"));
        // The save button stays invisible on the info tab and shows on the card tab, as the next
        // check after cardRows confirms.
        assertEquals(View.INVISIBLE, title().getRightView().getVisibility());

        // tab 2: the card; "save" shows there
        RecyclerView rows = cardRows();
        assertEquals(View.VISIBLE, title().getRightView().getVisibility());
        View nameRow = rowWithText(rows, "姓名");
        // The name row's field starts with the seeded name.
        EditText name = nameRow.findViewById(R.id.et_value);
        assertEquals("王先生", name.getText().toString());
        name.setText("王大明");

        // a choice row: popup list, commit
        rowWithText(rows, "性别").findViewById(R.id.im_visitor_card).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView options = popup.getContentView().findViewById(R.id.pop_list);
        // The option list is laid out in a 1080x600 box so its rows exist for rowWithText.
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1080, 600);
        ((RadioButton) rowWithText(options, "女").findViewById(R.id.rb_pop_item)).setChecked(true);
        // Commit copies the checked option into the card row.
        popup.getContentView().findViewById(R.id.tv_card_commit).performClick();
        assertNotNull(findText(rowWithText(rows, "性别"), "女"));

        // the date row: picker dialog, confirm (today)
        rowWithText(rows, "预约日期").findViewById(R.id.im_visitor_card).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirming without changing the wheels keeps the picker's initial date, which the next
        // lines expect to be today.
        findText(picker.getWindow().getDecorView(), "确定").performClick();
        // Formatted as yyyy-MM-dd, the form both the row and the saved card must show.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertNotNull(findText(rowWithText(rows, "预约日期"), today));

        title().getRightView().performClick();
        // Waits on the name field, since the save goes to the server asynchronously. The other
        // fields are then read from one fresh snapshot.
        await("card saved", () -> "王大明".equals(serverCard().get("name").getAsString()));
        JsonObject saved = serverCard();
        // The chosen option is stored as the code "2", not as its label.
        assertEquals("2", saved.get("sex").getAsString());
        assertEquals(today, saved.get("extColumn1").getAsString());
        // Mobile was not edited, so it must keep its seeded value.
        assertEquals("13700000001", saved.get("mobile").getAsString());
        assertEquals("保存成功", ChatScreens.latestToast());
    }

    @Test
    public void leavingWithUnsavedEditsAsks() {
        openCard();
        RecyclerView rows = cardRows();
        ((EditText) rowWithText(rows, "备注").findViewById(R.id.et_value)).setText("周五回电");
        // The left title view is back. With unsaved edits, the screen must ask instead of
        // finishing.
        title().getLeftView().performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("no question before leaving", ask);
        assertTrue(ask.isShowing());
        // The screen is still open while the question is shown.
        assertFalse(card.isFinishing());
        assertNotNull(findText(ask.getWindow().getDecorView(), "您有名片信息修改未保存，是否保存？"));
        // Choosing save in the dialog must send the edited note to the server.
        findText(ask.getWindow().getDecorView(), "保存").performClick();
        await("card saved", () -> "周五回电".equals(serverCard().get("note").getAsString()));
    }

    @Test
    public void startedWithoutAVisitorItCloses() {
        loggedIn();
        FragmentActivity main = ChatScreens.startMain();
        // Starts the card screen from the main screen without a visitor. The screen then finishes
        // itself during setup.
        IMCardActivity.Companion.skipTo(main);
        card = ChatScreens.open(IMCardActivity.class, nextStarted(main));
        assertTrue(card.isFinishing());
    }

    @Test
    public void labelFurtherDownTheGridIsChosen() {
        synchronized (server().state()) {
            // Adds six labels with ids 4 to 9, so the grid is longer than the 60-pixel box below.
            for (int i = 4; i <= 9; i++) {
                JsonObject label = new JsonObject();
                label.addProperty("id", String.valueOf(i));
                label.addProperty("name", "标签" + i);
                server().state().labels.add(label);
            }
        }
        openCard();
        RecyclerView rows = cardRows();
        rowWithText(rows, "标签").findViewById(R.id.tv_value).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView options = popup.getContentView().findViewById(R.id.pop_list);
        // a short screen: the grid is scrolled down to its last row, the first rows are not laid out
        options.scrollToPosition(8);
        // With the grid scrolled to position 8 and only 60 px high, only its last rows get views,
        // which checks that choosing works off the first rows.
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1080, 60);
        ((RadioButton) findText(options, "标签9")).setChecked(true);
        popup.getContentView().findViewById(R.id.tv_card_commit).performClick();
        // The card row must show the label chosen further down the grid.
        assertNotNull(findText(rowWithText(rows, "标签"), "标签9"));
    }

    @Test
    public void scrollingTheCardKeepsEachFieldsValue() {
        openCard();
        // Snapshot before any edit, to compare the untouched fields after saving.
        JsonObject before = serverCard();
        RecyclerView rows = cardRows();
        ((EditText) rowWithText(rows, "姓名").findViewById(R.id.et_value)).setText("王大明");
        // a short screen: scrolling down and back binds the rows again on one another's holders
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 120);
        rows.scrollBy(0, 10_000);
        rows.scrollBy(0, -10_000);
        title().getRightView().performClick();
        await("card saved", () -> "保存成功".equals(ChatScreens.latestToast()));
        assertEquals("王大明", serverCard().get("name").getAsString());
        // Every other field must equal its value before the edit, compared as JSON elements.
        for (String field : new String[] {"mobile", "sex", "ntagId", "note"}) {
            assertEquals(field, before.get(field), serverCard().get(field));
        }
    }
}
