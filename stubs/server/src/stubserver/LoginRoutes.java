/*
 * Stand-in for the app's back-end server (the product's real back end cannot be had): login and
 * session endpoints — password and WeChat-code logins with request signatures, token refresh and
 * logout, device login state (hasLogin/hasLogout/updateLoginStatus/kick/backStage), company lookup.
 */
package stubserver;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.StubServer.obj;

final class LoginRoutes {
    /** Wrong account or password: a code the app's LoginNetCallback does not list, so it reaches onFailure(msg). */
    static final int BAD_LOGIN = 40002;
    static final int BAD_SIGN = 40003;

    private LoginRoutes() {
    }

    static void register(StubServer s) {
        State st = s.state();

        s.open("POST", "oauth/login/account", r -> {
            String userId = r.str("userId"), password = r.str("password"), deviceId = r.str("deviceId");
            Map<String, String> m = new HashMap<>();
            m.put("userId", userId);
            m.put("password", password);
            m.put("deviceId", deviceId);
            m.put("deviceType", r.str("deviceType"));
            m.put("ts", r.str("ts"));
            checkSign(st, m, r.str("sign"));
            State.User u = userId == null ? null : st.users.get(userId);
            if (u == null) throw new StubServer.ApiError(BAD_LOGIN, "账号或密码错误");
            if (st.company(u).encrypted) throw new StubServer.ApiError(40001, "该企业已开启加密模式，请使用微信授权登录");
            if (password == null || !password.equalsIgnoreCase(u.passwordMd5)) throw new StubServer.ApiError(BAD_LOGIN, "账号或密码错误");
            if (u.loginApproval) {
                String sessionId = UUID.randomUUID().toString();
                st.loginWaits.put(sessionId, 12);
                throw new StubServer.ApiError(1000, "等待授权人确认登录", obj("sessionId", sessionId));
            }
            return obj("access_token", st.issueToken(u.userId, deviceId), "code", 0);
        });

        // with userId: log that account in (40006 = this WeChat is not bound to it);
        // without: list the accounts bound to the WeChat user under a new sessionId (40010 = none)
        s.open("POST", "oauth/login/code", r -> {
            String code = r.need("code"), userId = r.str("userId");
            Map<String, String> m = new HashMap<>();
            m.put("code", code);
            m.put("userId", userId);
            m.put("ts", r.str("ts"));
            checkSign(st, m, r.str("sign"));
            List<State.User> bound = new ArrayList<>();
            for (State.User u : st.users.values()) if (code.equals(u.wxCode)) bound.add(u);
            if (userId != null && !userId.isEmpty()) {
                for (State.User u : bound) {
                    if (u.userId.equals(userId)) return obj("access_token", st.issueToken(u.userId, null), "code", 0);
                }
                throw new StubServer.ApiError(40006, "该微信未绑定此账号");
            }
            if (bound.isEmpty()) throw new StubServer.ApiError(40010, "此微信号下未绑定账号");
            String sessionId = UUID.randomUUID().toString();
            List<String> ids = new ArrayList<>();
            JsonArray details = new JsonArray();
            for (State.User u : bound) {
                ids.add(u.userId);
                details.add(obj("companyName", st.company(u).name, "realName", u.userName, "userId", u.userId,
                        "companyId", u.companyId));
            }
            st.wxSessions.put(sessionId, ids);
            return obj("sessionId", sessionId, "userDetails", details);
        });

        s.open("POST", "oauth/login/weixin", r -> {
            Map<String, String> m = new HashMap<>();
            for (String k : new String[]{"companyId", "deviceId", "deviceType", "sessionId", "userId", "ts"}) m.put(k, r.str(k));
            checkSign(st, m, r.str("sign"));
            List<String> ids = st.wxSessions.get(r.str("sessionId"));
            State.User u = st.users.get(r.str("userId", ""));
            if (ids == null || u == null || !ids.contains(u.userId) || !u.companyId.equals(r.str("companyId"))) {
                throw new StubServer.ApiError(40010, "此微信号下未绑定该账号");
            }
            return obj("access_token", st.issueToken(u.userId, r.str("deviceId")), "code", 0);
        });

        // a login waiting for approval: its status; a WeChat session: 13 = authorised; else 4 = expired / unknown
        s.open("GET", "oauth/login/qrStatus", r -> {
            String sessionId = r.str("sessionId", "");
            Integer waiting = st.loginWaits.get(sessionId);
            if (waiting != null) return waiting;
            return st.wxSessions.containsKey(sessionId) ? 13 : 4;
        });

        s.open("POST", "oauth/token/refresh", r -> {
            State.Session old = st.session(r.str("refreshToken"));
            if (old == null) throw new StubServer.ApiError(401, "refreshToken 无效");
            String token = st.issueToken(old.userId, old.deviceId);
            return obj("accessToken", token, "refreshToken", token);
        });

        s.open("DELETE", "oauth/token/logout", r -> {
            String token = r.str("access_token");
            if (st.session(token) == null) throw new StubServer.ApiError(401, "登录已失效");
            st.sessions.remove(token);
            return null;
        });

        s.open("GET", "common/backStage", r -> {
            if (r.session == null) return "0";
            r.session.background = true;
            return "1";
        });

        s.open("GET", "common/company", r -> {
            State.Company c = r.user != null ? st.company(r.user) : st.companies.values().iterator().next();
            return obj("companyId", c.companyId, "name", c.name);
        });

        // the device that logged in last is the user's current device; kick tells older devices to leave
        s.on("POST", "{c}/user/hasLogin", r -> {
            r.user.deviceToken = r.str("deviceToken");
            if (r.str("deviceId") != null) r.session.deviceId = r.str("deviceId");
            r.session.background = false;
            return true;
        });

        s.on("POST", "{c}/user/hasLogout", r -> {
            String dt = r.str("deviceToken");
            if (dt != null && dt.equals(r.user.deviceToken)) r.user.deviceToken = null;
            r.user.loginFlag = "0";
            return "1";
        });

        s.on("POST", "{c}/user/updateLoginStatus", r -> {
            String flag = r.need("loginFlag");
            if (!flag.equals("0") && !flag.equals("1")) throw new StubServer.ApiError(400, "loginFlag 无效");
            r.user.loginFlag = flag;
            return null;
        });

        s.on("GET", "{c}/user/kick", r -> {
            String dt = r.str("deviceToken");
            if (r.user.deviceToken != null && !r.user.deviceToken.equals(dt)) {
                throw new StubServer.ApiError(40100, "账号已在其他设备登录");
            }
            return null;
        });

        s.on("POST", "{c}/user/saveUmengInfo", r -> {
            r.user.uMengId = r.need("uMengId");
            return null;
        });
    }

    private static void checkSign(State st, Map<String, String> m, String sign) {
        m.put("appKey", st.appKey());
        if (sign == null || !State.sign(m).equalsIgnoreCase(sign)) throw new StubServer.ApiError(BAD_SIGN, "签名校验失败");
    }
}
