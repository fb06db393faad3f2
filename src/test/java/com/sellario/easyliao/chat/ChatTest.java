/*
 * Drives the visitor chat screen against the stub server. Before each test, openChat logs in and
 * opens the chat with the seeded visitor from the message centre. Each test then acts on the chat
 * fragment's views and checks both the rows the screen shows and the records the server holds. The
 * helpers view, send and shownRow all read through the screen opened in openChat, so they only
 * work after it has run. Where a test changes the server state or picks an element out of it, it
 * locks that state object first.
 */
package com.sellario.easyliao.chat;

import static com.sellario.easyliao.chat.ChatScreens.chatList;
import static com.sellario.easyliao.chat.ChatScreens.latestToast;
import static com.sellario.easyliao.chat.ChatScreens.nextStarted;
import static com.sellario.easyliao.chat.ChatScreens.openChatFromMessageCentre;
import static com.sellario.easyliao.chat.ChatScreens.rowWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.hjq.bar.TitleBar;
import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.base.MyApplication;
import com.sellario.easyliao.msg.activity.AllMsgActivity;
import com.sellario.easyliao.msg.activity.BigImageActivity;
import com.sellario.easyliao.utils.DeviceUtil;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/** The visitor chat (IMChatFragment) opened from a chat row of the message centre. */
public class ChatTest extends AppTest {

    @After
    public void closeScreens() throws ReflectiveOperationException {
        ChatScreens.closeAll();
    }

    /**
     * Key of this chat in the server's chats map. If the seed data holds no chat under it,
     * serverChat() returns null and every helper built on it throws.
     */
    private static final String CHAT = "5001";
    /**
     * The same text is the row title tapped in the message centre and the title bar text that
     * historyPollingAndRead checks.
     */
    private static final String VISITOR = "王先生";   // card name of the chat's visitor (seed vs-001)

    /**
     * A new chat screen is opened for each test; closeScreens destroys it again after the test.
     */
    private FragmentActivity chat;

    @Before
    public void openChat() {
        // Must come before opening the message centre, which starts the main screen the way the
        // app does after login.
        loggedIn();
        // Returns only once the history list holds at least one item, so tests can read the
        // adapter at once.
        chat = openChatFromMessageCentre(VISITOR);
    }

    /**
     * Searches inside the chat fragment's view, not the whole activity. Throws
     * NullPointerException if the fragment or its view is gone.
     */
    private View view(int id) {
        return ChatScreens.chatFragment(chat).getView().findViewById(id);
    }

    private State.Chat serverChat() {
        // A live record list: it grows as the app sends and as tests add visitor messages.
        return server().state().chats.get(CHAT);
    }

    private State.Record lastServerRecord() {
        // The lock keeps the size read and the get on one list state. On an empty list the index
        // is -1 and get throws.
        synchronized (server().state()) {
            return serverChat().records.get(serverChat().records.size() - 1);
        }
    }

    /**
     * Sets the text directly, so only the send button's handling of the text is exercised.
     */
    private void type(String text) {
        ((EditText) view(R.id.edit_text)).setText(text);
    }

    /** Sends through the send button and waits until the server holds an agent record with this text. */
    private State.Record send(String text) {
        // Counted before the click, so the wait below passes only for a newly added record. The
        // returned record is then the last one.
        int before = serverChat().records.size();
        type(text);
        // closeAll reset the double-tap guard, so the first tap in a test is not dropped as a
        // repeat of the previous test's tap.
        view(R.id.emotion_send).performClick();
        await("sent record", () -> serverChat().records.size() > before);
        return lastServerRecord();
    }

    private View shownRow(String text) {
        View[] row = new View[1];
        // Each try lays the list out in a 1080x4000 box and looks for a row with exactly this
        // text, so the row must fall inside that box.
        await("row " + text, () -> (row[0] = rowWithText(chatList(chat), text)) != null);
        return row[0];
    }

    @Test
    public void historyPollingAndRead() {
        assertEquals(VISITOR, ((TitleBar) view(R.id.im_title_bar)).getTitle().toString());
        RecyclerView list = chatList(chat);
        // header (search word, page, group), the accept notice, visitor rows on the left, the agent row on the right
        assertEquals(2, list.getAdapter().getItemViewType(0));
        // View types as the adapter numbers them: 2 for the header, 3 for the accept notice, 1 for
        // visitor rows and 0 for agent rows. The asserts below also check 1 and 0.
        assertEquals(3, list.getAdapter().getItemViewType(1));
        assertNotNull(rowWithText(list, "在线客服系统"));
        assertEquals(1, list.getAdapter().getItemViewType(list.getChildAdapterPosition(shownRow("你好，请问怎么收费？"))));
        assertEquals(0, list.getAdapter().getItemViewType(list.getChildAdapterPosition(shownRow("您好，我们有多种套餐，请问您的团队有多少人？"))));
        // The server logs each call. No wait comes before this check, so the read mark must
        // already have been posted by the time the history was shown.
        assertTrue(server().state().called("POST", "/message/im-read"));

        // the visitor writes: the next poll (every 5 s) brings the message
        int rows = list.getAdapter().getItemCount();
        // Added on the server only. The row appears after the screen's next poll, which shownRow
        // waits for.
        server().state().addVisitorMessage(CHAT, "能开发票吗？");
        View row = shownRow("能开发票吗？");
        assertEquals(1, list.getAdapter().getItemViewType(list.getChildAdapterPosition(row)));
        // Exactly one row more: the poll must not bring back rows already shown.
        assertEquals(rows + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void sendTextWhenOnline() {
        // The padding spaces check trimming. The server must store the text without them, as the
        // third assert shows.
        State.Record sent = send("  我们支持开具增值税发票  ");
        // The stored record marks the agent's side as "0", and its row in the list takes view type
        // 0.
        assertEquals("0", sent.senderType);
        assertEquals("RECORD_RECORD", sent.type);
        assertEquals("我们支持开具增值税发票", sent.message);
        View row = shownRow("我们支持开具增值税发票");
        assertEquals(0, chatList(chat).getAdapter().getItemViewType(chatList(chat).getChildAdapterPosition(row)));
        // The input is cleared after a successful send.
        assertEquals("", ((EditText) view(R.id.edit_text)).getText().toString());
    }

    @Test
    public void offlineStatusBlocksSending() {
        synchronized (server().state()) {
            // Switches this device's entry for user 13800000000 to "0", which the app must read as
            // offline before sending.
            server().state().users.get("13800000000").onlineSwitch.put(DeviceUtil.INSTANCE.getAppDeviceId(), "0");
        }
        int before = serverChat().records.size();
        type("在吗");
        view(R.id.emotion_send).performClick();
        await("offline toast", () -> "在线状态离线，暂时无法发送消息".equals(latestToast()));
        // No record and no send call: the block happens before any request goes out.
        assertEquals(before, serverChat().records.size());
        assertFalse(server().state().called("POST", "/chat/sendMessage"));
    }

    @Test
    public void emptyTextIsNotSent() {
        // Only spaces, so nothing is left after trimming and the app shows a toast instead of
        // sending.
        type("   ");
        view(R.id.emotion_send).performClick();
        await("empty toast", () -> "输入内容不能为空".equals(latestToast()));
        assertFalse(server().state().called("POST", "/chat/sendMessage"));
    }

    @Test
    public void quoteReplyToVisitor() {
        View bubble = shownRow("大概20人").findViewById(R.id.chat_item_content_text);
        // The long press goes to the bubble's text view, where the message menu is attached.
        bubble.performLongClick();
        // The menu is a PopupWindow, so it is read from the application shadow's latest popup.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        TextView reply = ChatScreens.findText(menu.getContentView(), "回复");
        reply.performClick();
        assertEquals(View.VISIBLE, view(R.id.rl_reply_all).getVisibility());
        assertEquals("回复访客：", ((TextView) view(R.id.tv_reply_title)).getText().toString());
        assertEquals("大概20人", ((TextView) view(R.id.tv_reply_content)).getText().toString());

        State.Record sent = send("好的，20人可以选标准版");
        assertEquals("好的，20人可以选标准版", sent.message);
        // The quoted message is carried in the record's exts as a JSON string under SYS_BODY_JSON.
        // Its msgText is the quoted text, and kffk must be "1" for this quote of a visitor
        // message.
        String body = sent.exts.get("SYS_BODY_JSON").getAsString();
        assertEquals("大概20人", new JsonParser().parse(body).getAsJsonObject().get("msgText").getAsString());
        assertEquals("1", new JsonParser().parse(body).getAsJsonObject().get("kffk").getAsString());
        // The preview is closed after the send's answer, so it is awaited rather than checked at
        // once.
        await("reply preview closed", () -> view(R.id.rl_reply_all).getVisibility() == View.GONE);
    }

    @Test
    public void copyAndRecall() {
        // a visitor's message can be copied but not recalled
        shownRow("大概20人").findViewById(R.id.chat_item_content_text).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Copy is offered and recall is not, checked on the popup's content view.
        assertNotNull(ChatScreens.findText(menu.getContentView(), "复制"));
        assertEquals(null, ChatScreens.findText(menu.getContentView(), "撤回"));
        ChatScreens.findText(menu.getContentView(), "复制").performClick();
        ClipboardManager clipboard = (ClipboardManager) MyApplication.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the bubble's text as its first clip item.
        assertEquals("大概20人", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", latestToast());

        // the agent's own message only within two minutes: the seed one is 18 minutes old
        menu.dismiss();
        // The old menu was dismissed first, so the latest popup below is the new one.
        shownRow("您好，我们有多种套餐，请问您的团队有多少人？").findViewById(R.id.chat_item_content_text).performLongClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(ChatScreens.findText(menu.getContentView(), "回复"));
        // The seed agent message is older than two minutes, so reply is offered but recall is not.
        assertEquals(null, ChatScreens.findText(menu.getContentView(), "撤回"));
        menu.dismiss();

        // the agent's own fresh message can be recalled
        State.Record sent = send("这条发错了");
        shownRow("这条发错了").findViewById(R.id.chat_item_content_text).performLongClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ChatScreens.findText(menu.getContentView(), "撤回").performClick();
        // The confirm box is another popup window and has now become the latest one.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.tv_im_confirm).performClick();
        // sent is the server's own record object, so its recalled flag changes once the server
        // handles the recall request.
        await("recalled on the server", () -> sent.recalled);
        // The list then shows the recall notice in place of the message.
        await("recall row", () -> rowWithText(chatList(chat), "你撤回了一条消息") != null);
    }

    @Test
    public void pollAfterSendingOverlapsTheTimersPoll() throws InterruptedException {
        RecyclerView list = chatList(chat);
        int rows = list.getAdapter().getItemCount();
        int before = serverChat().records.size();
        type("马上为您开票");
        view(R.id.emotion_send).performClick();
        await("sent record", () -> serverChat().records.size() > before);
        synchronized (server().state()) {
            // The opinion event is added inside the lock, and its type is set inside the same
            // lock.
            server().state().addVisitorMessage(CHAT, "满意").type = "EVENT_OPINION";
        }
        // the send's answer and a timer tick (every 5 s) wait together: both polls go out with the same counters
        Thread.sleep(5_500);
        shownRow("马上为您开票");
        long end = System.currentTimeMillis() + 500;
        // Gives both answers half a second more to reach the list before the rows are counted.
        await("both answers", () -> System.currentTimeMillis() >= end);
        // One more row only, the sent message. The two overlapping polls must not add it twice,
        // and the opinion event must add no row.
        assertEquals(rows + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void rowsOfAChatWithoutHistoryOpenTheirMenu() {
        synchronized (server().state()) {
            // Changes the server's answer for the history request before a second screen opens.
            // The second screen is expected to start without the seeded history.
            server().state().answers.put("GET {c}/chat/record", 0);
        }
        // A second chat screen from the same intent. open() does not wait for history, unlike
        // openChatFromMessageCentre; closeAll destroys both screens.
        FragmentActivity bare = ChatScreens.open(AllMsgActivity.class, chat.getIntent());
        View root = ChatScreens.chatFragment(bare).getView();
        ((EditText) root.findViewById(R.id.edit_text)).setText("历史没有加载");
        root.findViewById(R.id.emotion_send).performClick();
        View[] row = new View[1];
        await("the sent row", () -> (row[0] = rowWithText(chatList(bare), "历史没有加载")) != null);
        row[0].findViewById(R.id.chat_item_content_text).performLongClick();
        // The menu must open even on a row added by sending when no history had loaded.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void tappedImageOpensBigImage() {
        State.Record picture;
        synchronized (server().state()) {
            // The message text is the picture's URL on the stub server. The type is changed under
            // the same lock as the add.
            picture = server().state().addVisitorMessage(CHAT, server().baseUrl() + "static/icon.png");
            picture.type = "RECORD_WX_IMAGE";
        }
        RecyclerView list = chatList(chat);
        int rows = list.getAdapter().getItemCount();
        // rows was counted before the poll, so the picture row sits at adapter position rows, the
        // last one.
        await("picture row", () -> list.getAdapter().getItemCount() == rows + 1);
        // Only lays the list out so the new row gets a view holder. The returned row is not used.
        shownRow("大概20人");
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, which
        // the call above prevents.
        View image = list.findViewHolderForAdapterPosition(rows).itemView.findViewById(R.id.chat_item_content_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        // Looks for the started activity on the chat screen first, then on the application.
        Intent big = nextStarted(chat);
        assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
        // The extra must be the record's message, which is the picture URL.
        assertEquals(picture.message, big.getStringExtra("imgUrl"));
    }

    @Test
    public void pictureInAVisitorsMessageIsShown() {
        // HTML with a paragraph and an img tag pointing at the server's 1x1 icon.
        server().state().addVisitorMessage(CHAT, "<p>看这张图</p><img src=\"" + server().baseUrl() + "static/icon.png\">");
        // showsPicture turns true only once the fetched 1-pixel-wide bitmap has replaced Html's
        // default drawable in an ImageSpan.
        await("the picture in the message", () -> ChatScreens.showsPicture(chatList(chat)));
    }

    @Test
    public void commonWordsFillTheInput() {
        // Opens the input panel on its common-words page.
        view(R.id.tv_common_words).performClick();
        await("common words panel", () -> view(R.id.emotion_layout).getVisibility() == View.VISIBLE);
        String phrase;
        synchronized (server().state()) {
            // The first company phrase the stub server holds, taken under the lock.
            phrase = server().state().companyWords.get(0).getAsString();
        }
        View[] row = new View[1];
        await("company phrase", () -> {
            View panel = view(R.id.emotion_layout);
            // The panel is measured and laid out on each try so its phrase list creates its row
            // views; findText only walks views that exist.
            panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            panel.layout(0, 0, 1080, 800);
            return (row[0] = ChatScreens.findText(panel, phrase)) != null;
        });
        row[0].performClick();
        // Tapping the phrase must put exactly its text into the input.
        assertEquals(phrase, ((EditText) view(R.id.edit_text)).getText().toString());
    }

    @Test
    public void addAndCommonWordsButtonsOpenSwitchAndHideThePanel() {
        View panel = view(R.id.emotion_layout);
        ViewPager pager = (ViewPager) view(R.id.im_viewpager);
        // A first tap on add opens the panel on page 0.
        view(R.id.emotion_add).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0, pager.getCurrentItem());
        view(R.id.emotion_add).performClick();
        assertEquals("a second tap on add hides the panel", View.GONE, panel.getVisibility());

        view(R.id.tv_common_words).performClick();
        // Common words opens the panel on page 1.
        assertEquals(1, pager.getCurrentItem());
        view(R.id.tv_common_words).performClick();
        assertEquals("a second tap on common words hides the panel", View.GONE, panel.getVisibility());

        // With the panel open on add's page, a tap on common words switches pages instead of
        // hiding the panel.
        view(R.id.emotion_add).performClick();
        view(R.id.tv_common_words).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("common words after add switches to its page", 1, pager.getCurrentItem());
    }
}
