/*
 * Stand-in for the app's back-end server (the product's real back end cannot be had): the
 * server-driven bottom menu — query (chosen entries, or all for the editor), the grouped "more"
 * grid, and save (which query answers from then on). The "消息" entry's num is the unread count.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MenuRoutes {
    static final int MAX_CHOSEN = 3;

    private MenuRoutes() {
    }

    static void register(StubServer s) {
        State st = s.state();

        // type "0": the chosen entries (status "0") in order; type "1": chosen first, then the rest
        s.on("GET", "{c}/tabar/query", r -> {
            boolean all = "1".equals(r.str("type", "0"));
            JsonArray out = new JsonArray();
            for (JsonElement e : st.menu(r.user)) {
                if (all || "0".equals(e.getAsJsonObject().get("status").getAsString())) out.add(withNum(st, r.user, e));
            }
            return out;
        });

        s.on("GET", "{c}/tabar/more", r -> {
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonElement e : st.menu(r.user)) {
                String group = e.getAsJsonObject().get("productType").getAsString();
                if (!groups.containsKey(group)) groups.put(group, new JsonArray());
                groups.get(group).add(withNum(st, r.user, e));
            }
            JsonArray out = new JsonArray();
            for (JsonArray g : groups.values()) out.add(g);
            return out;
        });

        // {"checked":"[ids…]","tabars":"[entries…]"}: both values are JSON text
        s.on("POST", "{c}/tabar/save", r -> {
            JsonArray menu = st.menu(r.user);
            List<String> checked = new ArrayList<>();
            for (JsonElement e : new JsonParser().parse(r.need("checked")).getAsJsonArray()) checked.add(e.getAsString());
            if (checked.size() > MAX_CHOSEN) throw new StubServer.ApiError(400, "底部导航最多可添加3个功能入口");
            List<String> order = new ArrayList<>(checked);
            String tabars = r.str("tabars");
            if (tabars != null && !tabars.isEmpty()) {
                for (JsonElement e : new JsonParser().parse(tabars).getAsJsonArray()) {
                    String id = e.getAsJsonObject().get("id").getAsString();
                    if (!order.contains(id)) order.add(id);
                }
            }
            Map<String, JsonObject> byId = new LinkedHashMap<>();
            for (JsonElement e : menu) byId.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
            for (String id : checked) if (!byId.containsKey(id)) throw new StubServer.ApiError(400, "菜单不存在: " + id);
            for (String id : byId.keySet()) if (!order.contains(id)) order.add(id);
            JsonArray saved = new JsonArray();
            for (String id : order) {
                JsonObject m = byId.get(id);
                if (m == null) continue;
                m.addProperty("status", checked.contains(id) ? "0" : "1");
                m.addProperty("sort", String.valueOf(saved.size() + 1));
                saved.add(m);
            }
            r.user.menu = saved;
            return checked.size();
        });
    }

    private static JsonObject withNum(State st, State.User u, JsonElement e) {
        JsonObject m = e.getAsJsonObject().deepCopy();
        m.addProperty("num", "消息".equals(m.get("linkUrl").getAsString()) ? String.valueOf(st.unreadCount(u.userId)) : "0");
        m.addProperty("userId", u.userId);
        m.addProperty("companyId", u.companyId);
        return m;
    }
}
