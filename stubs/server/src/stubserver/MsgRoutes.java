/*
 * Stand-in for the app's back-end server (the product's real back end cannot be had): the message
 * centre — the merged list of reminder categories and IM chats, paged reminders per category,
 * read marks, unread count, pinning, ending and clearing chats, scan logs.
 * gray filter of message/type and chat/monitor/chat: "2" all (categories + chats), "0" open chats,
 * "1" ended chats.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static stubserver.StubServer.obj;

final class MsgRoutes {
    private MsgRoutes() {
    }

    static boolean grayMatches(String gray, State.Chat c) {
        return "0".equals(gray) ? c.open() : !"1".equals(gray) || !c.open();
    }

    /** A chat as a message-list row (AllMsgBean / VisitorBean.ChatsBean); msgType "21" in the list, "20" in monitoring. */
    static JsonObject chatRow(State st, State.User u, State.Chat c, String msgType) {
        State.Record last = null;
        for (State.Record r : c.records) if ("0".equals(r.senderType) || "1".equals(r.senderType)) last = r;
        long time = last == null ? c.startMs : last.timeMs;
        String content = last == null ? "" : last.recalled ? "撤回了一条消息" : last.message;
        String id = "chat-" + c.chatId;
        return obj("msgType", msgType, "dataId", c.chatId, "visitorStaticId", c.visitorStaticId, "visitorId", c.visitorId,
                "messageTypeName", st.visitorName(c.visitorStaticId), "messageContent", content,
                "createTime", State.time(time), "createTimeStr", State.shortTime(time), "unReadNum", String.valueOf(c.unread),
                "isRead", c.unread == 0 ? "1" : "0", "channel", c.channel, "top", u.topRows.contains(id) ? "1" : "0",
                "messageId", id, "closeTime", c.open() ? "0" : String.valueOf(c.closeMs / 1000),
                "closeType", c.open() ? "0" : "1", "gray", c.open() ? "0" : "1", "serverNum", c.userId);
    }

    static State.Chat chat(State st, State.User u, String chatId) {
        State.Chat c = chatId == null ? null : st.chats.get(chatId);
        if (c == null || !st.users.get(c.userId).companyId.equals(u.companyId)) throw new StubServer.ApiError(404, "会话不存在");
        return c;
    }

    static void register(StubServer s) {
        State st = s.state();

        s.on("GET", "{c}/message/type", r -> {
            String gray = r.str("gray", "2");
            List<JsonObject> rows = new ArrayList<>();
            if ("2".equals(gray)) {
                for (String type : new String[]{"1", "2", "3", "4", "5"}) {
                    State.Notice latest = null;
                    int unread = 0;
                    for (State.Notice n : st.notices) {
                        if (!n.userId.equals(r.user.userId) || !n.msgType.equals(type)) continue;
                        latest = n;
                        if (!n.read) unread++;
                    }
                    if (latest == null) continue;
                    String id = "type-" + type;
                    rows.add(obj("msgType", type, "messageTypeName", st.msgTypeNames.get(type).getAsString(),
                            "messageContent", latest.messageContent, "createTime", State.time(latest.timeMs),
                            "createTimeStr", State.shortTime(latest.timeMs), "unReadNum", String.valueOf(unread),
                            "top", r.user.topRows.contains(id) ? "1" : "0", "messageId", id, "closeTime", "0", "gray", "0"));
                }
            }
            for (State.Chat c : st.chats.values()) {
                if (c.userId.equals(r.user.userId) && !c.cleared && grayMatches(gray, c)) rows.add(chatRow(st, r.user, c, "21"));
            }
            Collections.sort(rows, (a, b) -> {
                int t = b.get("top").getAsString().compareTo(a.get("top").getAsString());
                return t != 0 ? t : b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString());
            });
            JsonArray out = new JsonArray();
            for (JsonObject o : rows) out.add(o);
            return out;
        });

        s.on("GET", "{c}/message/type/page", r -> {
            String type = r.need("msgType");
            int page = Math.max(1, Integer.parseInt(r.str("pageNum", "1")));
            int size = Math.max(1, Integer.parseInt(r.str("pageSize", "20")));
            List<State.Notice> mine = new ArrayList<>();
            for (State.Notice n : st.notices) if (n.userId.equals(r.user.userId) && n.msgType.equals(type)) mine.add(n);
            Collections.reverse(mine);
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
                State.Notice n = mine.get(i);
                out.add(obj("messageId", n.messageId, "userId", n.userId, "messageType", n.msgType, "status", n.read ? "1" : "0",
                        "dataType", n.dataType, "dataId", n.dataId, "customerName", n.customerName,
                        "customerPhone", n.customerPhone, "createTime", State.time(n.timeMs),
                        "createTimeStr", State.shortTime(n.timeMs), "msgUrl", n.msgUrl,
                        "messageTypeName", n.messageTypeName, "messageContent", n.messageContent, "importance", n.importance));
            }
            return out;
        });

        s.on("POST", "{c}/message/read/one", r -> {
            String id = r.need("messageId");
            for (State.Notice n : st.notices) {
                if (n.messageId.equals(id) && n.userId.equals(r.user.userId)) {
                    n.read = true;
                    return null;
                }
            }
            throw new StubServer.ApiError(404, "消息不存在");
        });

        s.on("POST", "{c}/message/read/all", r -> {
            String type = r.need("msgType");
            for (State.Notice n : st.notices) if (n.userId.equals(r.user.userId) && n.msgType.equals(type)) n.read = true;
            return null;
        });

        s.on("GET", "{c}/message/unread", r -> st.unreadCount(r.user.userId));

        s.on("POST", "{c}/message/top", r -> {
            String id = r.need("messageId"), top = r.need("top");
            r.user.topRows.remove(id);
            if ("1".equals(top)) r.user.topRows.add(id);
            return Integer.parseInt(top);
        });

        s.on("POST", "{c}/chat/endChat", r -> {
            State.Chat c = chat(st, r.user, r.need("chatId"));
            if (!c.open()) throw new StubServer.ApiError(40021, "会话已结束");
            c.closeMs = System.currentTimeMillis();
            st.addRecord(c, "2", "EVENT_CLOSE", "客服结束了对话", r.user.userId);
            return true;
        });

        // only ended chats are cleared from the list; the answer's data stays null (the app reads no value)
        s.on("POST", "{c}/chat/clearChat", r -> {
            if (!r.json.isJsonArray()) throw new StubServer.ApiError(400, "需要会话 id 列表");
            for (JsonElement e : r.json.getAsJsonArray()) {
                State.Chat c = st.chats.get(e.getAsString());
                if (c != null && c.userId.equals(r.user.userId) && !c.open()) c.cleared = true;
            }
            return null;
        });

        s.on("POST", "{c}/scan/saveLog", r -> {
            r.need("url");
            JsonObject log = r.obj().deepCopy();
            log.addProperty("userId", r.user.userId);
            st.scans.add(log);
            return null;
        });

        s.on("POST", "{c}/message/im-read", r -> {
            State.Chat c = chat(st, r.user, r.need("chatId"));
            int n = c.unread;
            c.unread = 0;
            return n;
        });

        s.on("POST", "{c}/message/init/im-list", r -> {
            int open = 0;
            for (State.Chat c : st.chats.values()) if (c.userId.equals(r.user.userId) && c.open()) open++;
            return String.valueOf(open);
        });
    }
}
