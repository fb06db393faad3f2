/*
 * Stand-in for the app's back-end server (the product's real back end cannot be had): the
 * in-memory state of the stand-in server, loaded from /stubserver/seed.json on the class path.
 * Tests may read it and seed it through the public methods (issue a token, add a visitor message,
 * add a notice, add a chat, …); the request log is calls().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class State {

    public static final class Company {
        public String companyId, name;
        public boolean encrypted;
    }

    public static final class User {
        public String userId, passwordMd5, userName, companyId, mobileNumber, headImageUrl, wxCode;
        public String status = "1", runningStatus = "1", loginFlag = "0", deviceToken, uMengId;
        /** logins of this account wait for the company authoriser's approval (password login answers code 1000) */
        public boolean loginApproval;
        public final List<String> commonWords = new ArrayList<>();
        /** chosen CRM boards (ids in order), chart type per board, consultants the reports cover */
        public final List<Integer> boards = new ArrayList<>();
        public final Map<Integer, String> boardTypes = new HashMap<>();
        public final List<String> reportUsers = new ArrayList<>();
        /** the bottom-bar menu: entries in order, status "0" = chosen */
        public JsonArray menu;
        /** per-device switches: chat online ("1" on), notice clear ("1" off), audio upload ("0" on) */
        public final Map<String, String> onlineSwitch = new HashMap<>(), clearSwitch = new HashMap<>(),
                audioSwitch = new HashMap<>();
        /** notice switches by deviceId + "|" + type */
        public final Map<String, JsonObject> noticeSwitch = new LinkedHashMap<>();
        /** message-list rows pinned to the top (row messageId) */
        public final List<String> topRows = new ArrayList<>();
    }

    public static final class Session {
        public String token, userId, deviceId;
        public long createdMs;
        public boolean background;
    }

    public static final class Chat {
        public String chatId, userId, visitorStaticId, visitorId, channel, keyword, chatUrl, groupName;
        public long startMs, closeMs;
        public boolean cleared;
        public int unread;
        public final List<Record> records = new ArrayList<>();

        public boolean open() {
            return closeMs == 0;
        }
    }

    public static final class Record {
        public String recorderId, chatId, type, senderType, message, fromId;
        public long timeMs;
        public JsonObject exts;
        public boolean recalled;
    }

    public static final class Notice {
        public String messageId, userId, msgType, dataType, dataId, customerName, customerPhone, msgUrl,
                messageTypeName, messageContent, importance;
        public long timeMs;
        public boolean read;
    }

    public static final class Stored {
        public String name, contentType;
        public byte[] bytes;
    }

    /** One CRM fact the reports count: day, consultant, kind, source, stage, status. */
    public static final class CrmRecord {
        public LocalDate day;
        public String userId, kind, source, stage, status;
    }

    // ---- state (guarded by this object; the server locks it around every request)

    String baseUrl = "";
    public final Map<String, Company> companies = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    public final Map<String, List<String>> wxSessions = new HashMap<>();
    /** logins waiting for approval: sessionId → qrStatus (12 waiting, 13 approved, 14 refused, 4 expired) */
    public final Map<String, Integer> loginWaits = new HashMap<>();
    public final Map<String, Chat> chats = new LinkedHashMap<>();
    public final List<Notice> notices = new ArrayList<>();
    public final Map<String, JsonObject> visitors = new LinkedHashMap<>();
    public final Map<String, JsonObject> cards = new LinkedHashMap<>();
    public final Map<String, Stored> files = new HashMap<>();
    public final List<CrmRecord> crmRecords = new ArrayList<>();
    public JsonObject config, globalConf, update, msgTypeNames, crm;
    public JsonArray menu, cardFields, labels, depts, companyWords;
    /** what the app posted: feedback, scan logs, statistics, crash logs, call records, audio logs */
    public final List<JsonObject> feedback = new ArrayList<>(), scans = new ArrayList<>(), stats = new ArrayList<>(),
            crashLogs = new ArrayList<>(), callRecords = new ArrayList<>(), audioLogs = new ArrayList<>();
    final List<String> calls = new ArrayList<>();
    /** routes ("GET {c}/message/type/page") answered with this code and no data: 0 success without data, 401 refused */
    public final Map<String, Integer> answers = new HashMap<>();
    private long nextId = 10000;
    private final SecureRandom random = new SecureRandom();

    // ---- request log

    /** "METHOD /raw/path" of every request so far, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** Whether a request with this method and a path ending in pathSuffix was made. */
    public synchronized boolean called(String method, String pathSuffix) {
        for (String c : calls) if (c.startsWith(method + " ") && c.endsWith(pathSuffix)) return true;
        return false;
    }

    public synchronized void clearCalls() {
        calls.clear();
    }

    // ---- seeding methods for tests

    /** Logs a user in without the app (as a password login would) and returns the raw token. */
    public synchronized String issueToken(String userId, String deviceId) {
        if (!users.containsKey(userId)) throw new IllegalArgumentException("no user " + userId);
        Session s = new Session();
        byte[] b = new byte[16];
        random.nextBytes(b);
        s.token = hex(b);
        s.userId = userId;
        s.deviceId = deviceId;
        s.createdMs = System.currentTimeMillis();
        sessions.put(s.token, s);
        return s.token;
    }

    /** A new visitor message in a chat, as if the visitor typed it; the chat's unread count goes up. */
    public synchronized Record addVisitorMessage(String chatId, String text) {
        Chat c = chats.get(chatId);
        if (c == null) throw new IllegalArgumentException("no chat " + chatId);
        c.unread++;
        return addRecord(c, "1", "RECORD_RECORD", text, c.visitorStaticId);
    }

    /** A new unread notice (msgType "1" CRM, "2" call, "3" safety, "4" system, "5" online). */
    public synchronized Notice addNotice(String userId, String msgType, String title, String content) {
        Notice n = new Notice();
        n.messageId = newId();
        n.userId = userId;
        n.msgType = msgType;
        n.messageTypeName = title;
        n.messageContent = content;
        n.dataType = "1".equals(msgType) ? "customer" : "";
        n.dataId = "";
        n.customerName = "";
        n.customerPhone = "";
        n.msgUrl = "";
        n.importance = "0";
        n.timeMs = System.currentTimeMillis();
        notices.add(n);
        return n;
    }

    /** A new open chat of agent userId with a visitor (known or new), opened by the visitor's first message. */
    public synchronized Chat addChat(String userId, String visitorStaticId, String firstMessage) {
        Chat c = new Chat();
        c.chatId = newId();
        c.userId = userId;
        c.visitorStaticId = visitorStaticId;
        JsonObject v = visitors.get(visitorStaticId);
        c.visitorId = v != null && v.has("visitorId") ? v.get("visitorId").getAsString() : "v-" + c.chatId;
        c.channel = v != null && v.has("channel") ? v.get("channel").getAsString() : "other";
        c.keyword = v != null && v.has("keyword") ? v.get("keyword").getAsString() : "";
        c.chatUrl = v != null && v.has("lastActiveUrl") ? v.get("lastActiveUrl").getAsString() : "";
        c.groupName = "";
        c.startMs = System.currentTimeMillis();
        chats.put(c.chatId, c);
        addRecord(c, "2", "EVENT_ACCEPT", "对话开始", "");
        addVisitorMessage(c.chatId, firstMessage);
        return c;
    }

    public synchronized void setEncrypted(String companyId, boolean encrypted) {
        companies.get(companyId).encrypted = encrypted;
    }

    /** Unread notices plus unread chat messages of a user (what message/unread answers). */
    public synchronized int unreadCount(String userId) {
        int n = 0;
        for (Notice x : notices) if (x.userId.equals(userId) && !x.read) n++;
        for (Chat c : chats.values()) if (c.userId.equals(userId) && !c.cleared) n += c.unread;
        return n;
    }

    // ---- helpers for the routes

    String newId() {
        return String.valueOf(++nextId);
    }

    Session session(String token) {
        return token == null || token.isEmpty() ? null : sessions.get(token);
    }

    Record addRecord(Chat c, String senderType, String type, String message, String fromId) {
        Record r = new Record();
        r.recorderId = newId();
        r.chatId = c.chatId;
        r.senderType = senderType;
        r.type = type;
        r.message = message;
        r.fromId = fromId;
        r.timeMs = System.currentTimeMillis();
        c.records.add(r);
        return r;
    }

    Company company(User u) {
        return companies.get(u.companyId);
    }

    String appKey() {
        return config.get("appKey").getAsString();
    }

    /** The user's menu, copied from the seed on first use. */
    JsonArray menu(User u) {
        if (u.menu == null) u.menu = menu.deepCopy();
        return u.menu;
    }

    Stored store(String name, String contentType, byte[] bytes) {
        Stored s = new Stored();
        s.name = name == null || name.isEmpty() ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        s.contentType = contentType == null ? "application/octet-stream" : contentType;
        s.bytes = bytes;
        String path = "files/" + newId() + "/" + s.name;
        files.put(path, s);
        return s;
    }

    String urlOf(Stored s) {
        for (Map.Entry<String, Stored> e : files.entrySet()) if (e.getValue() == s) return "{base}" + e.getKey();
        return null;
    }

    /** Visitor display name: card name, else the visitor's name, else "访客" + id tail. */
    String visitorName(String visitorStaticId) {
        JsonObject card = cards.get(visitorStaticId);
        if (card != null && card.has("name") && !card.get("name").getAsString().isEmpty()) return card.get("name").getAsString();
        JsonObject v = visitors.get(visitorStaticId);
        if (v != null && v.has("visitorName")) return v.get("visitorName").getAsString();
        return "访客" + visitorStaticId.substring(Math.max(0, visitorStaticId.length() - 4));
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String shortTime(long ms) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(ms));
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** The app's request signature: non-empty entries sorted by key, "k=v" joined with "&", MD5 lower hex. */
    static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() == null || e.getValue().isEmpty()) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.toString());
    }

    // ---- seed loading

    static State fromSeed() {
        InputStream in = State.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) throw new IllegalStateException("/stubserver/seed.json not on the class path");
        JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        State st = new State();
        long now = System.currentTimeMillis();
        st.config = seed.getAsJsonObject("config");
        st.globalConf = seed.getAsJsonObject("globalConf");
        st.update = seed.getAsJsonObject("update");
        st.msgTypeNames = seed.getAsJsonObject("msgTypeNames");
        st.menu = seed.getAsJsonArray("menu");
        st.cardFields = seed.getAsJsonArray("cardFields");
        st.labels = seed.getAsJsonArray("labels");
        st.depts = seed.getAsJsonArray("depts");
        st.companyWords = seed.getAsJsonObject("commonWords").getAsJsonArray("company");
        st.crm = seed.getAsJsonObject("crm");
        Gson gson = new Gson();
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            Company c = gson.fromJson(e, Company.class);
            st.companies.put(c.companyId, c);
        }
        JsonObject userWords = seed.getAsJsonObject("commonWords").getAsJsonObject("users");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = gson.fromJson(e, User.class);
            if (userWords.has(u.userId)) for (JsonElement w : userWords.getAsJsonArray(u.userId)) u.commonWords.add(w.getAsString());
            for (JsonElement b : st.crm.getAsJsonArray("defaultBoards")) u.boards.add(b.getAsInt());
            st.users.put(u.userId, u);
        }
        for (JsonElement e : seed.getAsJsonArray("visitors")) {
            JsonObject v = e.getAsJsonObject();
            st.visitors.put(s(v, "visitorStaticId"), v);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("cards").entrySet()) {
            JsonObject card = e.getValue().getAsJsonObject();
            card.addProperty("id", st.newId());
            card.addProperty("visitorStaticId", e.getKey());
            st.cards.put(e.getKey(), card);
        }
        for (JsonElement e : seed.getAsJsonArray("chats")) {
            JsonObject o = e.getAsJsonObject();
            Chat c = new Chat();
            c.chatId = s(o, "chatId");
            c.userId = s(o, "userId");
            c.visitorStaticId = s(o, "visitorStaticId");
            c.visitorId = s(st.visitors.get(c.visitorStaticId), "visitorId");
            c.channel = s(o, "channel");
            c.keyword = s(o, "keyword");
            c.chatUrl = s(o, "chatUrl");
            c.groupName = s(o, "groupName");
            c.startMs = now - o.get("startMinutesAgo").getAsLong() * 60000;
            c.closeMs = o.has("closedMinutesAgo") ? now - o.get("closedMinutesAgo").getAsLong() * 60000 : 0;
            c.unread = o.has("unread") ? o.get("unread").getAsInt() : 0;
            for (JsonElement re : o.getAsJsonArray("records")) {
                JsonObject ro = re.getAsJsonObject();
                String sender = s(ro, "senderType");
                Record r = st.addRecord(c, sender, s(ro, "type"), s(ro, "message"),
                        "1".equals(sender) ? c.visitorStaticId : "0".equals(sender) ? c.userId : "");
                r.timeMs = now - ro.get("minutesAgo").getAsLong() * 60000;
            }
            st.chats.put(c.chatId, c);
        }
        for (JsonElement e : seed.getAsJsonArray("notices")) {
            Notice n = gson.fromJson(e, Notice.class);
            n.messageId = st.newId();
            n.timeMs = now - e.getAsJsonObject().get("minutesAgo").getAsLong() * 60000;
            st.notices.add(n);
        }
        LocalDate today = LocalDate.now();
        for (JsonElement e : st.crm.getAsJsonArray("records")) {
            JsonArray a = e.getAsJsonArray();
            CrmRecord r = new CrmRecord();
            r.day = today.minusDays(a.get(0).getAsLong());
            r.userId = a.get(1).getAsString();
            r.kind = a.get(2).getAsString();
            r.source = a.get(3).getAsString();
            r.stage = a.get(4).getAsString();
            r.status = a.get(5).getAsString();
            st.crmRecords.add(r);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet()) {
            Stored f = new Stored();
            f.name = e.getKey().substring(e.getKey().lastIndexOf('/') + 1);
            f.contentType = e.getKey().endsWith(".png") ? "image/png" : "application/octet-stream";
            f.bytes = Base64.getDecoder().decode(e.getValue().getAsString());
            st.files.put(e.getKey(), f);
        }
        Collections.sort(st.notices, (a, b) -> Long.compare(a.timeMs, b.timeMs));
        return st;
    }

    private static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
