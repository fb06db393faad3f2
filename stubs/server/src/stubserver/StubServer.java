/*
 * Stand-in for the app's back-end server: the product's real REST back end cannot be had, so this
 * small HTTP server (JDK HttpServer + Gson only) does that server's work for the endpoints the app
 * calls, on in-memory state seeded from /stubserver/seed.json. This file holds the core: start/stop,
 * routing by path pattern, the {"code","msg","data"} envelope (always HTTP 200), token checks, and
 * parsing of query strings, JSON, form and multipart bodies. The routes live in *Routes.java.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One endpoint: returns the envelope's data (null = absent) or throws ApiError. */
    public interface Route {
        Object handle(Req r) throws Exception;
    }

    /** A non-zero envelope code with its message. */
    public static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        /** envelope data sent along with the code (null = none) */
        final Object data;

        public ApiError(int code, String msg) {
            this(code, msg, null);
        }

        public ApiError(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** One multipart part. */
    public static final class Part {
        public String name, filename, contentType;
        public byte[] bytes;
    }

    /** One parsed request. */
    public static final class Req {
        public String method, path, companyId, msg = "success";
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, Part> parts = new HashMap<>();
        public JsonElement json = JsonNull.INSTANCE;
        public State.Session session;
        public State.User user;

        /** A value from the query, the JSON object body, the form body or a text part. */
        public String str(String k) {
            if (query.containsKey(k)) return query.get(k);
            if (json.isJsonObject() && json.getAsJsonObject().has(k)) {
                JsonElement e = json.getAsJsonObject().get(k);
                if (e.isJsonNull()) return null;
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            if (form.containsKey(k)) return form.get(k);
            Part p = parts.get(k);
            return p != null && p.filename == null ? new String(p.bytes, StandardCharsets.UTF_8) : null;
        }

        public String str(String k, String dflt) {
            String v = str(k);
            return v == null || v.isEmpty() ? dflt : v;
        }

        public String need(String k) {
            String v = str(k);
            if (v == null || v.isEmpty()) throw new ApiError(400, "缺少参数 " + k);
            return v;
        }

        public JsonObject obj() {
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private volatile State state;
    private final Map<String, Route> routes = new java.util.concurrent.ConcurrentHashMap<>();
    private final Set<String> openRoutes = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private StubServer(int port) throws IOException {
        state = State.fromSeed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        registerRoutes();
    }

    /** The routes hold the state they were registered with; reset() registers them again on the fresh one. */
    private void registerRoutes() {
        LoginRoutes.register(this);
        UserRoutes.register(this);
        MenuRoutes.register(this);
        MsgRoutes.register(this);
        ChatRoutes.register(this);
        CrmRoutes.register(this);
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            s.state.baseUrl = s.baseUrl();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public State state() {
        return state;
    }

    /** Back to the seed (tests call it before each test). */
    public void reset() {
        State fresh = State.fromSeed();
        fresh.baseUrl = baseUrl();
        state = fresh;
        registerRoutes();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- route registration: pattern "oauth/…", "common/…", "statistic/…", or "{c}/…" after webcall-app/

    void on(String method, String pattern, Route r) {
        routes.put(method + " " + pattern, r);
    }

    /** A route that needs no token (a token, if sent and valid, is still resolved). */
    void open(String method, String pattern, Route r) {
        on(method, pattern, r);
        openRoutes.add(method + " " + pattern);
    }

    // ---- dispatch

    private void log(String call) {
        synchronized (state) {
            state.calls.add(call);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            java.net.URI uri = ex.getRequestURI();
            // "//webcall-app/…" (base URL + "/webcall-app/…") parses as an authority; put it back in the path
            String raw = uri.getScheme() == null && uri.getRawAuthority() != null
                    ? "//" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
            String p = raw.replaceAll("^/+", "");
            // an API call is logged once it has been served, so a test that sees it also sees its effect
            if (p.startsWith("static/") || p.startsWith("files/") || p.startsWith("webcall-app/app/view") || p.startsWith("web/")) {
                log(method + " " + raw);
            }
            if (p.startsWith("static/") || p.startsWith("files/")) {
                serveFile(ex, p);
                return;
            }
            Req r = new Req();
            r.method = method;
            r.path = raw;
            parseQuery(ex.getRequestURI().getRawQuery(), r.query);
            if (p.startsWith("webcall-app/app/view") || p.startsWith("web/")) {
                servePage(ex, p, r);
                return;
            }
            String key = null;
            if (p.endsWith("collapse/statistic/add")) {
                key = "collapse/statistic/add";
            } else if (p.startsWith("webcall-app/")) {
                String rest = p.substring("webcall-app/".length());
                if (rest.startsWith("oauth/") || rest.startsWith("common/") || rest.startsWith("statistic/")) {
                    key = rest;
                } else if (rest.indexOf('/') >= 0) {
                    r.companyId = decode(rest.substring(0, rest.indexOf('/')));
                    key = "{c}/" + rest.substring(rest.indexOf('/') + 1);
                }
            }
            Route route = key == null ? null : routes.get(method + " " + key);
            if (route == null) {
                log(method + " " + raw);
                send(ex, envelope(404, "未知接口 " + method + " " + raw, null), "application/json");
                return;
            }
            readBody(ex, r);
            String out;
            synchronized (state) {
                out = run(route, method + " " + key, r, ex.getRequestHeaders().getFirst("Authorization"));
                state.calls.add(method + " " + raw);
            }
            send(ex, out, "application/json");
        } catch (RuntimeException e) {
            send(ex, envelope(500, String.valueOf(e), null), "application/json");
        } finally {
            ex.close();
        }
    }

    private String run(Route route, String key, Req r, String token) {
        r.session = state.session(token);
        r.user = r.session == null ? null : state.users.get(r.session.userId);
        if (r.user == null && !openRoutes.contains(key)) return envelope(401, "登录已失效，请重新登录", null);
        if (r.user != null && r.companyId != null && !r.companyId.isEmpty() && !"null".equals(r.companyId)
                && !r.companyId.equals(r.user.companyId)) {
            return envelope(403, "无权访问该企业的数据", null);
        }
        if (state.answers.containsKey(key)) return envelope(state.answers.get(key), r.msg, null);
        try {
            Object data = route.handle(r);
            return envelope(0, r.msg, data);
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), e.data);
        } catch (Exception e) {
            return envelope(500, String.valueOf(e), null);
        }
    }

    private String envelope(int code, String msg, Object data) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("msg", msg);
        if (data != null) env.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        // seed strings may hold "{base}", which stands for this server's own base URL
        return gson.toJson(env).replace("{base}", baseUrl());
    }

    private static void send(HttpExchange ex, String body, String type) throws IOException {
        send(ex, 200, body.getBytes(StandardCharsets.UTF_8), type + "; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(bytes);
            }
        }
    }

    private void serveFile(HttpExchange ex, String p) throws IOException {
        State.Stored f;
        synchronized (state) {
            f = state.files.get(p);
        }
        if (f == null) send(ex, 404, new byte[0], "text/plain");
        else send(ex, 200, f.bytes, f.contentType);
    }

    /** The web pages the app opens in its WebViews: a small page that knows who the token belongs to. */
    private void servePage(HttpExchange ex, String p, Req r) throws IOException {
        String who;
        synchronized (state) {
            State.Session s = state.session(r.query.get("token"));
            State.User u = s == null ? null : state.users.get(s.userId);
            who = u == null ? "未登录" : u.userName + " (" + u.userId + ")";
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(p) + "</title></head><body>"
                + "<h3 id=\"page\">" + esc(p) + "</h3><p id=\"user\">" + esc(who) + "</p><p id=\"copied\"></p>"
                + "<script>function copyNumber(s){document.getElementById('copied').textContent=s;}"
                + "function webReload(){location.reload();}</script></body></html>";
        send(ex, html, "text/html");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- body and query parsing

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) into.put(decode(kv), "");
            else into.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
    }

    private static void readBody(HttpExchange ex, Req r) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        byte[] body = buf.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            int i = type.indexOf("boundary=");
            if (i >= 0) parseMultipart(body, type.substring(i + 9).replace("\"", "").split(";")[0].trim(), r.parts);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{") || text.startsWith("[")) r.json = new JsonParser().parse(text);
        else parseQuery(text, r.form);
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, Part> into) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String line : head.split("\r\n")) {
                String low = line.toLowerCase();
                if (low.startsWith("content-disposition:")) {
                    part.name = attr(line, "name");
                    part.filename = attr(line, "filename");
                } else if (low.startsWith("content-type:")) {
                    part.contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            int dataStart = headEnd + 4, dataEnd = next - 2; // the part ends with CRLF before the delimiter
            part.bytes = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, part.bytes, 0, part.bytes.length);
            if (part.name != null) into.put(part.name, part);
            at = next;
        }
    }

    private static String attr(String line, String name) {
        int i = line.indexOf("; " + name + "=\"");
        if (i < 0) i = line.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int s = line.indexOf('"', i) + 1;
        return line.substring(s, line.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- small JSON builders for the routes

    /** {k1: v1, k2: v2, …}; values may be String, Number, Boolean, JsonElement or null (left out). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) continue;
            o.add((String) kv[i], json(v));
        }
        return o;
    }

    static JsonElement json(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object o : (Iterable<?>) v) a.add(json(o));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }
}
