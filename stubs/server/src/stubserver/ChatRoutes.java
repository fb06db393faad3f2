/*
 * Stand-in for the app's back-end server (the product's real back end cannot be had): IM chats —
 * history, polling for new records past the client's counters, sending and recalling agent
 * messages, common words, visitor info and cards, card labels, chat history, colleague monitoring.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.obj;

final class ChatRoutes {
    static final long RECALL_WINDOW_MS = 2 * 60 * 1000;

    private ChatRoutes() {
    }

    /** A chat record as IMBean (camelCase keys). */
    static JsonObject imBean(State.Chat c, State.Record r) {
        JsonObject o = obj("recorderId", r.recorderId, "chatId", r.chatId, "type", r.type, "senderType", r.senderType,
                "message", r.message, "createTime", State.time(r.timeMs), "createTimeStr", State.shortTime(r.timeMs),
                "fromId", r.fromId, "channel", c.channel);
        if (r.exts != null) o.add("exts", r.exts);
        return o;
    }

    /** The whole chat: a header record carrying visitorChatInfo, then every record. */
    static JsonArray history(State.Chat c) {
        JsonArray out = new JsonArray();
        out.add(obj("recorderId", "head-" + c.chatId, "chatId", c.chatId, "type", "RECORD_SYSTEM", "message", "",
                "createTime", State.time(c.startMs), "createTimeStr", State.shortTime(c.startMs), "fromId", "",
                "channel", c.channel,
                "visitorChatInfo", obj("keyword", c.keyword, "chatUrl", c.chatUrl, "groupName", c.groupName)));
        for (State.Record r : c.records) out.add(imBean(c, r));
        return out;
    }

    static void register(StubServer s) {
        State st = s.state();

        s.on("GET", "{c}/chat/record", r -> history(MsgRoutes.chat(st, r.user, r.need("chatId"))));
        s.on("GET", "{c}/chat/monitor/record", r -> history(MsgRoutes.chat(st, r.user, r.need("chatId"))));

        // the client holds vstart visitor records and cstart+1 agent records; answer the ones after those
        s.on("GET", "{c}/chat/getMessage", r -> {
            State.Chat c = MsgRoutes.chat(st, r.user, r.need("chatId"));
            int vHeld = Integer.parseInt(r.str("vstart", "0")), aHeld = Integer.parseInt(r.str("cstart", "-1")) + 1;
            int v = 0, a = 0;
            JsonArray out = new JsonArray();
            for (State.Record rec : c.records) {
                if ("1".equals(rec.senderType) && v++ >= vHeld) out.add(imBean(c, rec));
                if ("0".equals(rec.senderType) && a++ >= aHeld) out.add(imBean(c, rec));
            }
            return out;
        });

        s.on("POST", "{c}/chat/sendMessage", r -> {
            State.Chat c = MsgRoutes.chat(st, r.user, r.need("chatId"));
            String type = r.need("type"), message = r.str("message", "");
            if ("EVENT_RECORD_REVOKE".equals(type)) {
                for (State.Record rec : c.records) {
                    if (!rec.recorderId.equals(message) || !"0".equals(rec.senderType)) continue;
                    if (rec.recalled) throw new StubServer.ApiError(40022, "消息已撤回");
                    if (System.currentTimeMillis() - rec.timeMs > RECALL_WINDOW_MS) throw new StubServer.ApiError(40023, "超过2分钟的消息不能撤回");
                    rec.recalled = true;
                    rec.type = rec.type.contains("FILE") || rec.type.contains("IMAGE") || rec.type.contains("SCREENSHOTS")
                            ? "EVENT_RECORD_REVOKE_FILE" : "EVENT_RECORD_REVOKE";
                    return null;
                }
                throw new StubServer.ApiError(404, "消息不存在");
            }
            if (!c.open()) throw new StubServer.ApiError(40021, "会话已结束");
            if (message.trim().isEmpty()) throw new StubServer.ApiError(400, "消息内容不能为空");
            State.Record rec = st.addRecord(c, "0", type, message, r.user.userId);
            if (r.obj().has("exts") && r.obj().get("exts").isJsonObject()) rec.exts = r.obj().getAsJsonObject("exts");
            if (c.userId.equals(r.user.userId)) c.unread = 0;
            return rec.recorderId;
        });

        // a picture or file the agent sends into a chat (ChatFunctionFragment): stored, its address answered
        s.on("POST", "{c}/chat/upload", r -> {
            StubServer.Part p = r.parts.get("file");
            if (p == null || p.bytes.length == 0) throw new StubServer.ApiError(400, "请选择文件");
            return st.urlOf(st.store(p.filename, p.contentType, p.bytes));
        });

        s.on("GET", "{c}/user/common-word", r -> {
            String type = r.str("type", "user");
            if ("company".equals(type)) return st.companyWords;
            if ("user".equals(type)) return StubServer.json(r.user.commonWords);
            throw new StubServer.ApiError(400, "type 无效");
        });

        s.on("GET", "{c}/visitor/info", r -> visitor(st, r.need("visitorStaticId")));

        s.on("GET", "{c}/visitor/card/info", r -> {
            String vs = r.need("visitorStaticId");
            JsonObject card = st.cards.containsKey(vs) ? st.cards.get(vs).deepCopy()
                    : obj("visitorStaticId", vs, "chatId", r.str("chatId", ""), "companyId", r.user.companyId);
            JsonArray info = new JsonArray();
            int i = 0;
            for (JsonElement e : st.cardFields) {
                JsonObject f = e.getAsJsonObject();
                String name = f.get("name").getAsString();
                JsonArray items = items(st, f);
                String raw = card.has(name) ? card.get(name).getAsString() : "", value = raw;
                for (JsonElement it : items) {
                    if (it.getAsJsonObject().get("id").getAsString().equals(raw)) value = it.getAsJsonObject().get("itemName").getAsString();
                }
                info.add(obj("name", name, "text", f.get("text").getAsString(), "colType", f.get("colType").getAsInt(),
                        "sortIndex", ++i, "value", value, "items", items));
            }
            return obj("id", card.has("id") ? card.get("id").getAsString() : "", "card", card, "visitorInfo", info);
        });

        s.on("POST", "{c}/visitor/card/saveOrUpdate", r -> {
            String vs = r.need("visitorStaticId");
            JsonObject card = st.cards.get(vs);
            if (card == null) {
                card = obj("id", st.newId(), "visitorStaticId", vs, "companyId", r.user.companyId,
                        "createUserId", r.user.userId, "createTime", State.time(System.currentTimeMillis()));
            }
            JsonObject next = card.deepCopy();
            for (Map.Entry<String, JsonElement> e : r.obj().entrySet()) {
                if (e.getKey().equals("id") || e.getKey().equals("companyId") || !e.getValue().isJsonPrimitive()) continue;
                next.addProperty(e.getKey(), e.getValue().getAsString());
            }
            for (JsonElement e : st.cardFields) {
                JsonObject f = e.getAsJsonObject();
                JsonArray items = items(st, f);
                String v = next.has(f.get("name").getAsString()) ? next.get(f.get("name").getAsString()).getAsString() : "";
                if (items.size() == 0 || v.isEmpty()) continue;
                boolean ok = false;
                for (JsonElement it : items) ok |= it.getAsJsonObject().get("id").getAsString().equals(v);
                if (!ok) throw new StubServer.ApiError(400, f.get("text").getAsString() + "的值无效");
            }
            next.addProperty("editUserId", r.user.userId);
            next.addProperty("editTime", State.time(System.currentTimeMillis()));
            st.cards.put(vs, next);
            return null;
        });

        s.on("GET", "{c}/visitor/tagCardCount", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : st.labels) {
                String id = e.getAsJsonObject().get("id").getAsString();
                int n = 0;
                for (JsonObject card : st.cards.values()) {
                    if (inCompany(card, r.user) && card.has("ntagId") && card.get("ntagId").getAsString().equals(id)) n++;
                }
                out.add(obj("id", id, "name", e.getAsJsonObject().get("name").getAsString(), "count", String.valueOf(n)));
            }
            return out;
        });

        s.on("GET", "{c}/visitor/cardInfoList", r -> {
            String name = r.str("name", ""), tag = r.str("ntagId", "");
            JsonArray out = new JsonArray();
            for (JsonObject card : st.cards.values()) {
                String cardName = card.has("name") ? card.get("name").getAsString() : "";
                if (!inCompany(card, r.user) || !cardName.contains(name)) continue;
                if (!tag.isEmpty() && !"null".equals(tag) && !(card.has("ntagId") && card.get("ntagId").getAsString().equals(tag))) continue;
                String vs = card.get("visitorStaticId").getAsString();
                String chatId = card.has("chatId") ? card.get("chatId").getAsString() : "";
                for (State.Chat c : st.chats.values()) if (chatId.isEmpty() && c.visitorStaticId.equals(vs)) chatId = c.chatId;
                out.add(obj("name", cardName.isEmpty() ? st.visitorName(vs) : cardName, "visitorstaticid", vs, "chatid", chatId));
            }
            return out;
        });

        s.on("GET", "{c}/message/chat-record", r -> {
            JsonArray out = new JsonArray();
            for (State.Chat c : visitorChats(st, r.user, r.need("visitorStaticId"))) {
                out.add(obj("createTime", State.time(c.startMs), "chatId", c.chatId));
            }
            return out;
        });

        s.on("GET", "{c}/message/chat-record/detail", r -> {
            State.Chat c = MsgRoutes.chat(st, r.user, r.need("chatId"));
            JsonArray out = new JsonArray();
            String end = c.open() ? "" : State.time(c.closeMs);
            for (State.Record rec : c.records) {
                String t = State.time(rec.timeMs);
                out.add(obj("recorder_id", rec.recorderId, "close_type", c.open() ? "" : "1", "question_id", "", "robot", "0",
                        "invite_mode", "0", "createtime", t, "create_time", t, "type", rec.type, "sender_type", rec.senderType,
                        "fromid", rec.fromId, "from_id", rec.fromId, "endtime", end, "message", rec.message));
            }
            return out;
        });

        s.on("GET", "{c}/message/visitor-info", r -> {
            String vs = r.need("visitorStaticId");
            JsonObject v = visitor(st, vs);
            JsonArray out = new JsonArray();
            for (State.Chat c : visitorChats(st, r.user, vs)) {
                long secs = ((c.open() ? System.currentTimeMillis() : c.closeMs) - c.startMs) / 1000;
                out.add(obj("createtime", State.time(c.startMs), "real_name", st.users.get(c.userId).userName,
                        "alltimecon", (secs / 60) + "分" + (secs % 60) + "秒", "invitemode", 0, "closetype", c.open() ? 0 : 1,
                        "visitorip", str(v, "ip"), "visitor_location_city", str(v, "location"), "keyword", c.keyword,
                        "chaturlutf8", c.chatUrl, "referpageutf8", str(v, "refer"), "visitorurlutf8", str(v, "lastActiveUrl"),
                        "visitor_static_id", vs));
            }
            return out;
        });

        // without userId: the chats of every other agent of the company; with userId: that colleague's
        s.on("GET", "{c}/chat/monitor/chat", r -> {
            String who = r.str("userId", ""), gray = r.str("gray", "2");
            JsonArray chats = new JsonArray();
            for (State.Chat c : st.chats.values()) {
                State.User agent = st.users.get(c.userId);
                if (!agent.companyId.equals(r.user.companyId) || c.cleared || !MsgRoutes.grayMatches(gray, c)) continue;
                if (who.isEmpty() ? agent == r.user : !agent.userId.equals(who)) continue;
                chats.add(MsgRoutes.chatRow(st, r.user, c, "20"));
            }
            return obj("count", chats.size(), "chats", chats);
        });

        s.on("GET", "{c}/colleague/friendlyUser", r -> {
            JsonArray out = new JsonArray();
            for (State.User u : st.users.values()) {
                if (u == r.user || !u.companyId.equals(r.user.companyId)) continue;
                int open = 0;
                for (State.Chat c : st.chats.values()) if (c.userId.equals(u.userId) && c.open()) open++;
                // profile status 1 online, 2 busy, 3 away, 4 offline → here 1 online, 2 busy, 3 offline
                String running = "1".equals(u.runningStatus) ? "1" : "4".equals(u.runningStatus) ? "3" : "2";
                out.add(obj("realName", u.userName, "numByDialogue", String.valueOf(open), "runningStatus", running, "userId", u.userId));
            }
            return out;
        });
    }

    private static JsonArray items(State st, JsonObject field) {
        if (field.has("items")) return field.getAsJsonArray("items");
        JsonArray out = new JsonArray();
        if (field.has("itemsFrom") && "labels".equals(field.get("itemsFrom").getAsString())) {
            for (JsonElement e : st.labels) {
                out.add(obj("id", e.getAsJsonObject().get("id").getAsString(), "itemName", e.getAsJsonObject().get("name").getAsString()));
            }
        }
        return out;
    }

    private static boolean inCompany(JsonObject card, State.User u) {
        return card.has("companyId") && card.get("companyId").getAsString().equals(u.companyId);
    }

    private static JsonObject visitor(State st, String vs) {
        JsonObject v = st.visitors.containsKey(vs) ? st.visitors.get(vs).deepCopy() : obj("visitorStaticId", vs);
        long first = Long.MAX_VALUE;
        int count = 0;
        for (State.Chat c : st.chats.values()) {
            if (!c.visitorStaticId.equals(vs)) continue;
            first = Math.min(first, c.startMs);
            count++;
            if (!v.has("visitorId")) v.addProperty("visitorId", c.visitorId);
        }
        if (!v.has("createTime") && first != Long.MAX_VALUE) v.addProperty("createTime", State.time(first));
        if (!v.has("visitorCount")) v.addProperty("visitorCount", String.valueOf(count));
        v.addProperty("visitorName", st.visitorName(vs));
        return v;
    }

    private static List<State.Chat> visitorChats(State st, State.User u, String vs) {
        List<State.Chat> out = new ArrayList<>();
        for (State.Chat c : st.chats.values()) {
            if (c.visitorStaticId.equals(vs) && st.users.get(c.userId).companyId.equals(u.companyId)) out.add(0, c);
        }
        return out;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }
}
