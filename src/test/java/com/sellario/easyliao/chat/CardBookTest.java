/*
 * Walks the card book from the message centre. openCardBook, which ChatHistoryTest also uses,
 * starts the main screen and taps the centre's card entry. It checks that the started intent names
 * NameCardActivity and waits for two cards. The test then checks pinyin order and letter headers,
 * drives the letter index with synthetic touches, searches by pinyin and follows labels to one
 * label's cards, each time asserting the activity a tap starts.
 */
package com.sellario.easyliao.chat;

import static com.sellario.easyliao.chat.ChatScreens.findText;
import static com.sellario.easyliao.chat.ChatScreens.fragment;
import static com.sellario.easyliao.chat.ChatScreens.nextStarted;
import static com.sellario.easyliao.chat.ChatScreens.rowWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.msg.activity.CardLabelActivity;
import com.sellario.easyliao.msg.activity.CardLabelListActivity;
import com.sellario.easyliao.msg.activity.IMCardActivity;
import com.sellario.easyliao.msg.activity.NameCardActivity;
import com.sellario.easyliao.msg.fragment.AllMsgFragment;
import com.sellario.easyliao.view.contact.SearchActivity;
import com.sellario.easyliao.view.contact.search.CharIndexView;
import com.sellario.easyliao.view.contact.search.Contact;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The card book (NameCardActivity), opened from the message centre's card entry. */
public class CardBookTest extends AppTest {

    @After
    public void closeScreens() throws ReflectiveOperationException {
        ChatScreens.closeAll();
    }

    /** Opens the card book the way the message centre does and waits for its cards. */
    static FragmentActivity openCardBook() {
        FragmentActivity main = ChatScreens.startMain();
        AllMsgFragment[] centre = new AllMsgFragment[1];
        // The one-element array lets the lambda keep the fragment it found; await repeats the
        // lookup until the fragment exists and has a view.
        await("message centre", () -> (centre[0] = fragment(main, AllMsgFragment.class)) != null && centre[0].getView() != null);
        centre[0].getView().findViewById(R.id.tv_visitor_card).performClick();
        Intent intent = nextStarted(main);
        assertEquals(NameCardActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity book = ChatScreens.open(NameCardActivity.class, intent);
        // Waits until the adapter exists and holds exactly two cards, the count the rest of this
        // class relies on.
        await("cards", () -> contacts(book).getAdapter() != null && contacts(book).getAdapter().getItemCount() == 2);
        return book;
    }

    static RecyclerView contacts(FragmentActivity book) {
        return book.findViewById(R.id.contact_list);
    }

    private static void touch(View view, int action, float y) {
        // The same uptime is used as both down time and event time. x is the view's horizontal
        // centre, so only y picks the letter.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void cardsByPinyinWithIndexSearchAndLabels() {
        loggedIn();
        FragmentActivity book = openCardBook();
        RecyclerView list = contacts(book);
        // 李女士 (L) before 王先生 (W), each under its letter
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        assertNotNull(rowWithText(list, "李女士"));
        assertEquals(0, list.getChildAdapterPosition(rowWithText(list, "李女士")));
        assertEquals(1, list.getChildAdapterPosition(rowWithText(list, "王先生")));
        // Header ids are the character codes of each card's first letter, so rows 0 and 1 fall
        // under different letters, L then W.
        assertEquals((long) 'L', ((com.sellario.easyliao.view.contact.stickyheader.StickyHeaderAdapter) adapter).getHeaderId(0));
        assertEquals((long) 'W', ((com.sellario.easyliao.view.contact.stickyheader.StickyHeaderAdapter) adapter).getHeaderId(1));

        // touching W on the letter index shows W in the middle and jumps to W's first card
        CharIndexView index = book.findViewById(R.id.iv_contact);
        // The index is laid out 2700 px tall by hand so each letter band is 100 px, starting with
        // A at the top. For example, ('W' - 'A') * 100 + 50 = 2250 is the middle of W's band.
        index.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2700, View.MeasureSpec.EXACTLY));
        index.layout(0, 0, 60, 2700);
        touch(index, MotionEvent.ACTION_DOWN, ('W' - 'A') * 100 + 50);
        TextView centre = book.findViewById(R.id.tv_center);
        assertEquals(View.VISIBLE, centre.getVisibility());
        assertEquals("W", centre.getText().toString());
        // Lifting the finger hides the centre letter again as INVISIBLE, so the layout keeps its
        // space.
        touch(index, MotionEvent.ACTION_UP, ('W' - 'A') * 100 + 50);
        assertEquals(View.INVISIBLE, centre.getVisibility());

        // search by pinyin, open the found card
        book.findViewById(R.id.ll_search).performClick();
        Intent searchIntent = nextStarted(book);
        FragmentActivity search = ChatScreens.open(SearchActivity.class, searchIntent);
        ((EditText) search.findViewById(R.id.et_search)).setText("wang");
        RecyclerView found = search.findViewById(R.id.search_list);
        assertEquals(1, found.getAdapter().getItemCount());
        rowWithText(found, "王先生").performClick();
        Intent cardIntent = nextStarted(search);
        assertEquals(IMCardActivity.class.getName(), cardIntent.getComponent().getClassName());
        // The found card travels as a serialized Contact under CONTACT, with isHistory set to
        // true.
        assertEquals("vs-001", ((Contact) cardIntent.getSerializableExtra("CONTACT")).getVisitorstaticid());
        assertTrue(cardIntent.getBooleanExtra("isHistory", false));

        // labels with their card counts, then the cards of one label
        book.findViewById(R.id.my_label).performClick();
        FragmentActivity labels = ChatScreens.open(CardLabelActivity.class, nextStarted(book));
        RecyclerView labelList = labels.findViewById(R.id.label_list);
        // Three labels are expected. The chosen label's row shows its card count as (1), which
        // matches the single card listed once it is opened.
        await("labels", () -> labelList.getAdapter() != null && labelList.getAdapter().getItemCount() == 3);
        View intent = rowWithText(labelList, "意向客户");
        assertNotNull(findText(intent, "(1)"));
        intent.performClick();
        FragmentActivity labelCards = ChatScreens.open(CardLabelListActivity.class, nextStarted(labels));
        RecyclerView cards = labelCards.findViewById(R.id.label_list);
        await("cards of the label", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 1);
        rowWithText(cards, "王先生").performClick();
        // A card opened from a label's list also leads to IMCardActivity.
        assertEquals(IMCardActivity.class.getName(), nextStarted(labelCards).getComponent().getClassName());
    }
}
