package com.sellario.easyliao.chat;

import com.sellario.easyliao.AppTest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sellario.easyliao.R;
import com.sellario.easyliao.base.MyApplication;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.msg.activity.AllMsgActivity;
import com.sellario.easyliao.msg.fragment.AllMsgFragment;
import com.sellario.easyliao.msg.fragment.IMChatFragment;

import com.sellario.easyliao.utils.ButtonUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps shared by the chat-area tests: reaching a chat from the message centre, waiting, finding views. */
final class ChatScreens {

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private ChatScreens() {
    }

    /** Starts an activity from the intent the app sent, and remembers it for closeAll(). */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Closes what the test opened, newest first, as leaving the screens would (a chat screen left open keeps its
     * EventBus subscription, which would take the next test's common-word events). Robolectric starts each test's
     * clock anew, so the send button's double-tap guard forgets the previous test's last tap.
     */
    static void closeAll() throws ReflectiveOperationException {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        opened.clear();
        Field last = ButtonUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** The main screen as the app opens it after login (the message centre is its first tab). */
    static FragmentActivity startMain() {
        MainActivity.Companion.skipTo(MyApplication.app);
        return open(MainActivity.class, shadowOf(MyApplication.app).getNextStartedActivity());
    }

    /** Taps the message-centre row titled rowTitle and opens the chat screen it starts. */
    static FragmentActivity openChatFromMessageCentre(String rowTitle) {
        FragmentActivity main = startMain();
        AllMsgFragment[] centre = new AllMsgFragment[1];
        AppTest.await("message centre", () -> (centre[0] = fragment(main, AllMsgFragment.class)) != null && centre[0].getView() != null);
        RecyclerView rows = centre[0].getView().findViewById(R.id.recyclerView_msg);
        View[] row = new View[1];
        AppTest.await("row " + rowTitle, () -> (row[0] = rowWithText(rows, rowTitle)) != null);
        row[0].performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertNotNull("no chat screen started", chat);
        FragmentActivity activity = open(AllMsgActivity.class, chat);
        AppTest.await("chat history", () -> chatList(activity) != null && chatList(activity).getAdapter() != null
                && chatList(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    static IMChatFragment chatFragment(FragmentActivity activity) {
        return fragment(activity, IMChatFragment.class);
    }

    static RecyclerView chatList(FragmentActivity activity) {
        IMChatFragment f = chatFragment(activity);
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.chat_list);
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The laid-out row of a list holding a TextView with exactly this text, or null. */
    static View rowWithText(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (findText(row, text) != null) return row;
        }
        return null;
    }

    /** The first visible TextView under root with exactly this text, or null. */
    static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Whether a message row of the list shows the server's 1x1 picture (static/icon.png), not Html's stand-in. */
    static boolean showsPicture(RecyclerView list) {
        rowWithText(list, ""); // lays the rows out
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.chat_item_content_text);
            if (text == null || !(text.getText() instanceof Spanned)) continue;
            Spanned s = (Spanned) text.getText();
            for (ImageSpan span : s.getSpans(0, s.length(), ImageSpan.class)) {
                if (span.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) span.getDrawable()).getBitmap().getWidth() == 1) return true;
            }
        }
        return false;
    }

    /** Text of the latest toast (the app's toasts carry their text in a custom view). */
    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() != null) {
            TextView tv = toast.getView().findViewById(R.id.tv_content);
            if (tv != null) return tv.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) next = shadowOf(MyApplication.app).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return next;
    }
}
