/*
 * Seeds three agent-sent records for chat 5002 and opens one card from the card book. It follows
 * that card's info tab to its past chats and into the single chat's transcript. The transcript is
 * checked for its title, system lines, text messages and copy-on-tap with a toast. It is also
 * checked for a voice duration, a file name and an embedded picture.
 */
package com.sellario.easyliao.chat;

import static com.sellario.easyliao.chat.ChatScreens.findText;
import static com.sellario.easyliao.chat.ChatScreens.latestToast;
import static com.sellario.easyliao.chat.ChatScreens.nextStarted;
import static com.sellario.easyliao.chat.ChatScreens.rowWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.base.MyApplication;
import com.sellario.easyliao.msg.activity.ChatHistoryActivity;
import com.sellario.easyliao.msg.activity.ChatHistoryListActivity;
import com.sellario.easyliao.msg.activity.IMCardActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.State;

/** A card's past chats (ChatHistoryListActivity) and one transcript (ChatHistoryActivity). */
public class ChatHistoryTest extends AppTest {

    @After
    public void closeScreens() throws ReflectiveOperationException {
        ChatScreens.closeAll();
    }

    @Test
    public void pastChatsAndTranscript() {
        loggedIn();
        // the agent's own records: a message with a picture, a voice message of 12 s, a pdf file
        String[][] sent = {{"RECORD_RICH_TEXT", "<p>产品图</p><img src=\"" + server().baseUrl() + "static/icon.png\">"},
                {"voice", ""}, {"RECORD_FILES", server().baseUrl() + "files/报价单.pdf"}};
        for (String[] r : sent) {
            // Each record is added as a visitor message, then rewritten as the agent's own:
            // senderType "0", the given type and a fromId.
            State.Record record = server().state().addVisitorMessage("5002", r[1]);
            record.senderType = "0";
            record.type = r[0];
            record.fromId = "12000";
        }
        FragmentActivity book = CardBookTest.openCardBook();
        rowWithText(CardBookTest.contacts(book), "李女士").performClick();
        FragmentActivity card = ChatScreens.open(IMCardActivity.class, nextStarted(book));
        // the history variant of the info tab: the visitor's last chat
        await("history info", () -> findText(card.findViewById(R.id.tv_chat_ip), "198.51.100.20") != null);
        assertNotNull(findText(card.findViewById(R.id.tv_chat_id), "5002"));

        card.findViewById(R.id.tv_chat_history).performClick();
        FragmentActivity chats = ChatScreens.open(ChatHistoryListActivity.class, nextStarted(card));
        RecyclerView list = chats.findViewById(R.id.label_list);
        // Exactly one past chat is expected, and its row is clicked through its view holder.
        await("past chats", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        FragmentActivity transcript = ChatScreens.open(ChatHistoryActivity.class, nextStarted(chats));
        RecyclerView rows = transcript.findViewById(R.id.chat_history_list);
        await("transcript", () -> rows.getAdapter() != null && rowWithText(rows, "外呼功能怎么开通？") != null);
        assertEquals("李女士", ((com.hjq.bar.TitleBar) transcript.findViewById(R.id.history_title_bar)).getTitle().toString());
        assertNotNull(rowWithText(rows, "成功创建对话"));
        assertNotNull(rowWithText(rows, "访客结束对话"));
        assertNotNull(rowWithText(rows, "我稍后给您回电详细介绍。"));

        // The click goes to the message's own text view rather than the row.
        View text = findText(rowWithText(rows, "外呼功能怎么开通？"), "外呼功能怎么开通？");
        text.performClick();
        ClipboardManager clipboard = (ClipboardManager) MyApplication.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("外呼功能怎么开通？", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文本已复制", latestToast());

        // 0:12 is the 12 s voice record shown as minutes:seconds, and the pdf shows by the file
        // name from its URL.
        assertNotNull(rowWithText(rows, "0:12"));
        assertNotNull(rowWithText(rows, "报价单.pdf"));
        // The picture loads after the row is bound, so it is awaited rather than asserted at once.
        await("the picture in the message", () -> ChatScreens.showsPicture(rows));
    }
}
