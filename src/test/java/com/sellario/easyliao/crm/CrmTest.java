package com.sellario.easyliao.crm;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.crm.fragment.CRMFragment;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.home.model.MenuEntity;
import com.sellario.easyliao.view.tabview.NewTabVIew;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.Collection;

import stubserver.State;

/** The CRM tab as the app shows it: the main screen started after a login, its "CRM" tab opened. */
abstract class CrmTest extends AppTest {

    static final String ME = "13800000000";

    ActivityController<MainActivity> main;

    /** Logs in, starts the main screen, opens the "CRM" tab and waits for its boards; returns the tab's view. */
    View openCrmTab() {
        loggedIn();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        NewTabVIew tabs = main.get().findViewById(R.id.main_tab_view);
        waitFor("the CRM tab", () -> crmIndex(tabs) >= 0);
        tabs.onItemClick(tabs.tabItemGridview, null, crmIndex(tabs), 0);
        waitFor("the boards", () -> crm() != null && crm().getView() != null && boards().getAdapter().getItemCount() > 0);
        return crm().getView();
    }

    private static int crmIndex(NewTabVIew tabs) {
        if (tabs.tabItemGridview.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < tabs.tabItemGridview.getAdapter().getCount(); i++) {
            if ("CRM".equals(((MenuEntity) tabs.tabItemGridview.getAdapter().getItem(i)).getLinkUrl())) {
                return i;
            }
        }
        return -1;
    }

    CRMFragment crm() {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof CRMFragment) {
                return (CRMFragment) f;
            }
        }
        return null;
    }

    RecyclerView boards() {
        return crm().getView().findViewById(R.id.list_one);
    }

    /** The card of the board at this place, laid out. */
    View board(int position) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View card = boards().getLayoutManager().findViewByPosition(position);
        assertNotNull("board " + position, card);
        return card;
    }

    String boardName(int position) {
        return ((TextView) board(position).findViewById(R.id.tv_view_name)).getText().toString();
    }

    /** The value on the number card with this name in a board, or null. */
    static String cardValue(View board, String name) {
        RecyclerView cards = board.findViewById(R.id.list_item);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View c = cards.getChildAt(i);
            if (name.equals(((TextView) c.findViewById(R.id.tv_card_name)).getText().toString())) {
                return ((TextView) c.findViewById(R.id.tv_value)).getText().toString();
            }
        }
        return null;
    }

    /** The stand-in server's count of records of a kind by these consultants from..to. */
    static int count(String kind, Collection<String> users, LocalDate from, LocalDate to) {
        int n = 0;
        for (State.CrmRecord r : server().state().crmRecords) {
            if (r.kind.equals(kind) && users.contains(r.userId) && !r.day.isBefore(from) && !r.day.isAfter(to)) {
                n++;
            }
        }
        return n;
    }

    static State.User me() {
        return server().state().users.get(ME);
    }

    /** Leaves the CRM tab for another screen and comes back, as opening and closing a screen over it does. */
    void backToCrmTab() {
        main.pause().resume();
    }
}
