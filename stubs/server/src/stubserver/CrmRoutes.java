/*
 * Stand-in for the app's back-end server (the product's real back end cannot be had): CRM reports.
 * Boards are computed from the seeded CRM records for the chosen date preset (type "1".."13") or
 * custom range (startTime..endTime) and the chosen consultants (default: the user), with 环比/同比 against the previous period and the
 * same period a year before; board choice, chart type per board, the department tree, and the
 * clue/customer counters.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.obj;

final class CrmRoutes {
    static final int MAX_BOARDS = 3;

    private CrmRoutes() {
    }

    /** [start, end] of a date preset: 1 今天 … 13 本年度. */
    static LocalDate[] range(String type, LocalDate today) {
        LocalDate monday = today.with(DayOfWeek.MONDAY), month = today.withDayOfMonth(1);
        LocalDate quarter = month.withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);
        switch (type) {
            case "2": return new LocalDate[]{today.minusDays(1), today.minusDays(1)};
            case "3": return new LocalDate[]{today.minusDays(2), today};
            case "4": return new LocalDate[]{today.minusDays(6), today};
            case "5": return new LocalDate[]{today.minusDays(29), today};
            case "6": return new LocalDate[]{today.minusDays(89), today};
            case "7": return new LocalDate[]{monday, today};
            case "8": return new LocalDate[]{monday.minusDays(7), monday.minusDays(1)};
            case "9": return new LocalDate[]{month, today};
            case "10": return new LocalDate[]{month.minusMonths(1), month.minusDays(1)};
            case "11": return new LocalDate[]{quarter, today};
            case "12": return new LocalDate[]{quarter.minusMonths(3), quarter.minusDays(1)};
            case "13": return new LocalDate[]{today.withDayOfYear(1), today};
            default: return new LocalDate[]{today, today};
        }
    }

    /**
     * The range of a report request: a preset (type "1".."13") when one is named, else the custom
     * startTime..endTime (yyyy-MM-dd; no end: up to today), else today.
     */
    static LocalDate[] requestedRange(StubServer.Req r, LocalDate today) {
        String type = r.str("type");
        String start = r.str("startTime");
        if ((type == null || type.isEmpty()) && start != null && !start.isEmpty()) {
            LocalDate from, to;
            try {
                from = LocalDate.parse(start);
                to = LocalDate.parse(r.str("endTime", today.toString()));
            } catch (java.time.format.DateTimeParseException e) {
                throw new StubServer.ApiError(400, "日期格式应为 yyyy-MM-dd");
            }
            if (to.isBefore(from)) throw new StubServer.ApiError(400, "结束时间不能早于开始时间");
            return new LocalDate[]{from, to};
        }
        return range(type == null || type.isEmpty() ? "1" : type, today);
    }

    static void register(StubServer s) {
        State st = s.state();

        s.on("GET", "{c}/report/data", r -> {
            LocalDate[] range = requestedRange(r, LocalDate.now());
            JsonArray out = new JsonArray();
            for (int id : r.user.boards) {
                JsonObject b = board(st, id);
                if (b != null) out.add(boardData(st, r.user, b, range));
            }
            return out;
        });

        s.on("POST", "{c}/report/set-type", r -> {
            int id = Integer.parseInt(r.need("boardId"));
            JsonObject b = board(st, id);
            String type = r.need("type");
            if (b == null) throw new StubServer.ApiError(404, "看板不存在");
            if (!charts(b).contains(type)) throw new StubServer.ApiError(400, "该看板不支持此图表");
            r.user.boardTypes.put(id, type);
            return null;
        });

        s.on("GET", "{c}/report/list", r -> {
            int page = Math.max(0, Integer.parseInt(r.str("pageNum", "0")));
            int size = Math.max(1, Integer.parseInt(r.str("pageSize", "20")));
            JsonArray boards = st.crm.getAsJsonArray("boards"), out = new JsonArray();
            for (int i = page * size; i < Math.min(boards.size(), (page + 1) * size); i++) {
                JsonObject b = boards.get(i).getAsJsonObject();
                int id = b.get("id").getAsInt();
                out.add(obj("id", id, "name", b.get("name").getAsString(), "select", r.user.boards.contains(id)));
            }
            return out;
        });

        s.on("POST", "{c}/report/set-view", r -> {
            if (!r.json.isJsonArray()) throw new StubServer.ApiError(400, "需要看板 id 列表");
            List<Integer> ids = new ArrayList<>();
            for (JsonElement e : r.json.getAsJsonArray()) {
                if (board(st, e.getAsInt()) == null) throw new StubServer.ApiError(404, "看板不存在: " + e);
                if (!ids.contains(e.getAsInt())) ids.add(e.getAsInt());
            }
            if (ids.size() > MAX_BOARDS) throw new StubServer.ApiError(400, "最多可选3个看板");
            r.user.boards.clear();
            r.user.boards.addAll(ids);
            return null;
        });

        s.on("GET", "{c}/report/dept", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement d : st.depts) out.add(deptNode(st, r.user.companyId, d.getAsJsonObject()));
            return out;
        });

        s.on("POST", "{c}/report/set-users", r -> {
            List<String> ids = new ArrayList<>();
            JsonElement list = r.obj().get("userIds");
            if (list != null && list.isJsonArray()) {
                for (JsonElement e : list.getAsJsonArray()) {
                    State.User u = st.users.get(e.getAsString());
                    if (u == null || !u.companyId.equals(r.user.companyId)) throw new StubServer.ApiError(404, "咨询师不存在: " + e.getAsString());
                    if (!ids.contains(u.userId)) ids.add(u.userId);
                }
            }
            r.user.reportUsers.clear();
            r.user.reportUsers.addAll(ids);
            return null;
        });

        s.on("GET", "{c}/message/crm/clue-customer/count", r -> {
            String status = r.str("status", "1");
            int clues = 0, customers = 0;
            for (State.CrmRecord x : st.crmRecords) {
                if (!x.userId.equals(r.user.userId) || !x.status.equals(status)) continue;
                if (x.kind.equals(kinds(st).get(0))) clues++;
                if (x.kind.equals(kinds(st).get(1))) customers++;
            }
            return obj("clueCount", String.valueOf(clues), "customerCount", String.valueOf(customers));
        });
    }

    private static JsonObject board(State st, int id) {
        for (JsonElement e : st.crm.getAsJsonArray("boards")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static List<String> charts(JsonObject b) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : b.getAsJsonArray("charts")) out.add(e.getAsString());
        return out;
    }

    private static List<String> kinds(State st) {
        return strings(st.crm.getAsJsonArray("kinds"));
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    private static JsonObject deptNode(State st, String companyId, JsonObject d) {
        JsonArray children = new JsonArray();
        int total = 0;
        if (d.has("children")) {
            for (JsonElement c : d.getAsJsonArray("children")) {
                JsonObject node = deptNode(st, companyId, c.getAsJsonObject());
                total += node.get("total").getAsInt();
                children.add(node);
            }
        }
        for (JsonElement e : d.getAsJsonArray("users")) {
            State.User u = st.users.get(e.getAsString());
            if (u == null || !u.companyId.equals(companyId)) continue;
            total++;
            children.add(obj("id", u.userId, "name", u.userName, "isDept", 0, "total", 1, "children", new JsonArray()));
        }
        return obj("id", d.get("id").getAsString(), "name", d.get("name").getAsString(), "isDept", 1, "total", total, "children", children);
    }

    /** Counts per group key (kind, source, stage or consultant) of the chosen users' records in [from, to]. */
    private static Map<String, Integer> counts(State st, String group, List<String> keys, List<String> userIds, LocalDate from, LocalDate to) {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, 0);
        List<String> stages = strings(st.crm.getAsJsonArray("stages"));
        for (State.CrmRecord x : st.crmRecords) {
            if (!userIds.contains(x.userId) || x.day.isBefore(from) || x.day.isAfter(to)) continue;
            if (group.equals("stage")) {
                // a funnel: a record that reached a stage also counts for every earlier stage
                for (int i = 0; i <= stages.indexOf(x.stage); i++) out.put(stages.get(i), out.get(stages.get(i)) + 1);
                continue;
            }
            String key = group.equals("kind") ? x.kind : group.equals("source") ? x.source : st.users.get(x.userId).userName;
            if (out.containsKey(key)) out.put(key, out.get(key) + 1);
        }
        return out;
    }

    private static String ratio(int now, int before) {
        if (before == 0) return "-";
        return String.format("%.1f%%", (now - before) * 100.0 / before);
    }

    private static JsonObject boardData(State st, State.User u, JsonObject b, LocalDate[] range) {
        String group = b.get("group").getAsString();
        List<String> userIds = u.reportUsers.isEmpty() ? new ArrayList<>() : new ArrayList<>(u.reportUsers);
        if (userIds.isEmpty()) userIds.add(u.userId);
        List<String> keys = new ArrayList<>();
        if (group.equals("user")) for (String id : userIds) keys.add(st.users.get(id).userName);
        else keys = strings(st.crm.getAsJsonArray(group + "s"));
        long days = ChronoUnit.DAYS.between(range[0], range[1]) + 1;
        Map<String, Integer> now = counts(st, group, keys, userIds, range[0], range[1]);
        Map<String, Integer> prev = counts(st, group, keys, userIds, range[0].minusDays(days), range[0].minusDays(1));
        Map<String, Integer> lastYear = counts(st, group, keys, userIds, range[0].minusYears(1), range[1].minusYears(1));

        List<String> charts = charts(b);
        String chosen = u.boardTypes.containsKey(b.get("id").getAsInt()) ? u.boardTypes.get(b.get("id").getAsInt())
                : b.get("defaultChart").getAsString();
        JsonObject chartName = new JsonObject();
        for (String c : new String[]{"num", "pie", "line", "bar", "funnel", "table"}) chartName.addProperty(c, charts.contains(c));
        JsonArray data = new JsonArray();
        for (String c : charts) {
            JsonElement d;
            if (c.equals("num")) {
                JsonArray a = new JsonArray();
                for (String k : keys) {
                    a.add(obj("name", k, "value", String.valueOf(now.get(k)), "hbValue", ratio(now.get(k), prev.get(k)),
                            "tbValue", ratio(now.get(k), lastYear.get(k)), "valueType", "1"));
                }
                d = a;
            } else if (c.equals("pie") || c.equals("funnel")) {
                JsonArray a = new JsonArray();
                for (String k : keys) a.add(obj("label", k, "value", String.valueOf(now.get(k))));
                d = a;
            } else {
                d = series(st, group, keys, userIds, range, days);
            }
            data.add(obj("default", c.equals(chosen), "chartType", c, "data", d));
        }
        return obj("boardId", b.get("id").getAsString(), "viewName", b.get("name").getAsString(), "defaultChart", chosen,
                "chartName", chartName, "data", data);
    }

    /** line/bar data: per day (ranges up to 31 days) or per month, one series per key. */
    private static JsonObject series(State st, String group, List<String> keys, List<String> userIds, LocalDate[] range, long days) {
        boolean daily = days <= 31;
        JsonArray x = new JsonArray();
        List<LocalDate[]> buckets = new ArrayList<>();
        for (LocalDate d = daily ? range[0] : range[0].withDayOfMonth(1); !d.isAfter(range[1]); d = daily ? d.plusDays(1) : d.plusMonths(1)) {
            LocalDate from = d.isBefore(range[0]) ? range[0] : d, to = daily ? d : d.plusMonths(1).minusDays(1);
            buckets.add(new LocalDate[]{from, to.isAfter(range[1]) ? range[1] : to});
            x.add(d.format(DateTimeFormatter.ofPattern(daily ? "MM-dd" : "yyyy-MM")));
        }
        JsonArray children = new JsonArray();
        for (String k : keys) {
            JsonArray arr = new JsonArray();
            for (LocalDate[] bucket : buckets) arr.add((float) counts(st, group, keys, userIds, bucket[0], bucket[1]).get(k));
            children.add(obj("name", k, "arr", arr));
        }
        JsonArray y = new JsonArray();
        y.add(obj("children", children));
        return obj("xAxis", x, "yAxis", y);
    }
}
