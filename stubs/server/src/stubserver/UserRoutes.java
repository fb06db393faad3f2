/*
 * Stand-in for the app's back-end server (the product's real back end cannot be had): the user's
 * own data and settings — profile, avatar upload, password, online/busy status, per-device switches
 * (chat online, notice clear, recording upload, notice types), feedback, home data, version check,
 * call-recording uploads and logs, statistics and crash logs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.obj;

final class UserRoutes {
    private UserRoutes() {
    }

    static JsonObject userBean(State st, State.User u) {
        return obj("userId", u.userId, "userName", u.userName, "companyId", u.companyId,
                "companyName", st.company(u).name, "headImageUrl", u.headImageUrl, "mobileNumber", u.mobileNumber,
                "status", u.status, "runningStatus", u.runningStatus);
    }

    static void register(StubServer s) {
        State st = s.state();

        s.on("GET", "{c}/user/personalData", r -> {
            State.User u = st.users.get(r.str("userId", r.user.userId));
            if (u == null || !u.companyId.equals(r.user.companyId)) throw new StubServer.ApiError(404, "用户不存在");
            return userBean(st, u);
        });

        s.on("GET", "{c}/user/online/status/query", r -> userBean(st, r.user));

        s.on("POST", "{c}/user/online/status/save", r -> {
            String running = r.need("runningStatus"), status = r.need("status");
            if (!running.matches("[1-4]") || !status.matches("[01]")) throw new StubServer.ApiError(400, "状态无效");
            r.user.runningStatus = running;
            r.user.status = status;
            return running;
        });

        switchRoutes(s, "user/online/switch/status", u -> u.onlineSwitch, "1");
        switchRoutes(s, "notice/clear-status", u -> u.clearSwitch, "0");
        switchRoutes(s, "audio/switch-status", u -> u.audioSwitch, "0");

        s.on("GET", "{c}/notice/switch-status/query", r -> {
            String device = r.need("deviceId");
            JsonArray out = new JsonArray();
            for (String type : new String[]{"1", "2", "5", "20"}) out.add(noticeSwitch(st, r.user, device, type));
            return out;
        });

        s.on("POST", "{c}/notice/switch-status/save", r -> {
            String state = r.need("state");
            if (!state.matches("[01]")) throw new StubServer.ApiError(400, "state 无效");
            JsonObject n = noticeSwitch(st, r.user, r.need("deviceId"), r.need("type"));
            n.addProperty("state", state);
            return n;
        });

        s.on("POST", "{c}/user/updatePassword", r -> {
            String old = r.need("oldPassword"), neu = r.need("newPassword");
            if (!old.equalsIgnoreCase(r.user.passwordMd5)) throw new StubServer.ApiError(40012, "原密码错误");
            if (!neu.matches("[0-9a-fA-F]{32}")) throw new StubServer.ApiError(400, "新密码格式错误");
            r.user.passwordMd5 = neu.toLowerCase();
            r.msg = "修改成功";
            return obj("data", "修改成功");
        });

        s.on("POST", "{c}/user/update-image", r -> {
            StubServer.Part p = r.parts.get("file");
            if (p == null || p.bytes.length == 0) throw new StubServer.ApiError(400, "请选择图片");
            String url = st.urlOf(st.store(p.filename, p.contentType, p.bytes));
            r.user.headImageUrl = url;
            return obj("url", url);
        });

        s.on("POST", "{c}/audio/uploadFile", r -> {
            StubServer.Part p = r.parts.get("file");
            if (p == null || p.bytes.length == 0) throw new StubServer.ApiError(400, "录音文件为空");
            return st.urlOf(st.store(p.filename, p.contentType, p.bytes));
        });

        s.on("POST", "{c}/audio/uploadWithLog", r -> {
            r.need("calledNumber");
            JsonObject rec = r.obj().deepCopy();
            rec.addProperty("userId", r.user.userId);
            st.callRecords.add(rec);
            return null;
        });

        s.on("POST", "{c}/audio/addLog", r -> {
            JsonObject rec = r.obj().deepCopy();
            rec.addProperty("userId", r.user.userId);
            st.audioLogs.add(rec);
            return null;
        });

        s.on("POST", "{c}/user/feeback", r -> {
            if (r.str("content", "").trim().isEmpty()) throw new StubServer.ApiError(400, "反馈内容不能为空");
            if (!r.str("feeBackType", "").matches("[1-4]")) throw new StubServer.ApiError(400, "反馈类型无效");
            JsonObject f = r.obj().deepCopy();
            f.addProperty("userId", r.user.userId);
            st.feedback.add(f);
            return st.feedback.size();
        });

        s.on("GET", "{c}/user/getUserChatAndVisitor", r -> {
            int chat = 0;
            Set<String> visitors = new HashSet<>();
            int cards = 0;
            for (State.Chat c : st.chats.values()) {
                if (!c.userId.equals(r.user.userId)) continue;
                if (c.open()) chat++;
                visitors.add(c.visitorStaticId);
            }
            for (String v : visitors) if (st.cards.containsKey(v)) cards++;
            return obj("chat", chat, "visitor", visitors.size(), "card", cards);
        });

        s.open("GET", "common/getGlobalConf", r -> st.globalConf);

        s.open("GET", "common/startup/getisneedupdate", r -> {
            JsonObject u = st.update.deepCopy();
            String latest = u.get("appVersionNumber").getAsString();
            boolean older = "1".equals(r.str("type", "1")) && compareVersions(r.str("currentVersion", "0"), latest) < 0;
            u.addProperty("isNeedUpdateVersion", older ? "1" : "0");
            return u;
        });

        s.open("POST", "statistic/function", r -> {
            String type = r.need("functionType");
            st.stats.add(obj("kind", "function", "deviceId", r.str("deviceId"), "functionType", type));
            return type;
        });
        for (String kind : new String[]{"startup", "login"}) {
            s.open("POST", "statistic/user/" + kind, r -> {
                st.stats.add(obj("kind", kind, "deviceId", r.str("deviceId"), "flag", r.str("flag")));
                return null;
            });
        }

        s.open("POST", "collapse/statistic/add", r -> {
            st.crashLogs.add(r.obj().deepCopy());
            return null;
        });
    }

    interface SwitchMap {
        Map<String, String> of(State.User u);
    }

    /** GET …/query?deviceId= answers the device's value (String); POST …/save {deviceId, status} stores it (true). */
    private static void switchRoutes(StubServer s, String base, SwitchMap map, String dflt) {
        s.on("GET", "{c}/" + base + "/query", r -> {
            String v = map.of(r.user).get(r.need("deviceId"));
            return v == null ? dflt : v;
        });
        s.on("POST", "{c}/" + base + "/save", r -> {
            String status = r.need("status");
            if (!status.matches("[01]")) throw new StubServer.ApiError(400, "status 无效");
            map.of(r.user).put(r.need("deviceId"), status);
            return true;
        });
    }

    private static JsonObject noticeSwitch(State st, State.User u, String device, String type) {
        JsonObject n = u.noticeSwitch.get(device + "|" + type);
        if (n == null) {
            n = obj("id", st.newId(), "type", type, "state", "1", "deviceId", device, "userId", u.userId);
            u.noticeSwitch.put(device + "|" + type, n);
        }
        return n;
    }

    /** Compares dotted versions ("v2.1.0" < "2.2"); non-digits are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }
}
