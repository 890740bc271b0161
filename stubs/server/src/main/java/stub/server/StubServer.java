// The stand-in for the app's backend server, written for this project's tests and tries (the real
// server cannot be had here). This file: HTTP plumbing, the response envelope, web pages, the file
// store for uploads, the admin calls, the in-process Java API and main(). Live.java: the socket.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

/**
 * Every API call is {@code POST <path>} with a JSON body {@code {APPID, TOKEN, ...fields}}; the
 * token is the body field TOKEN. The answer is always HTTP 200 with
 * {@code {"code":200,"datas":{"status":0,"message":"ok",...payload}}}; a failed call keeps code 200
 * and puts its status (non-zero) and message into datas; a token this server did not issue (or
 * one logged out) answers code 302. Code 300 / jwt_update is never sent.
 */
public final class StubServer {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final SecureRandom RND = new SecureRandom();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A failed call: code 200, datas.status = status, datas.message = message. */
    static final class Fail extends Exception {
        final int status;
        Fail(int status, String message) { super(message, null, false, false); this.status = status; }
    }

    interface Route { Map<String, Object> handle(Req r) throws Fail; }

    /** One API request: the JSON body, the caller's store (null on public paths) and the Host. */
    static final class Req {
        final JsonObject b;
        final String host;
        Accounts.Seller seller;
        Req(JsonObject b, String host) { this.b = b; this.host = host; }

        String str(String k) {
            JsonElement e = b.get(k);
            if (e == null || e.isJsonNull()) return null;
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        String str(String k, String def) { String s = str(k); return s == null ? def : s; }
        String need(String k) throws Fail {
            String s = str(k);
            if (s == null || s.isBlank()) throw new Fail(10001, "缺少参数 " + k);
            return s.trim();
        }
        int integer(String k, int def) {
            try { String s = str(k); return s == null || s.isBlank() ? def : (int) Double.parseDouble(s.trim()); }
            catch (NumberFormatException e) { return def; }
        }
        double dbl(String k) throws Fail {
            try { return Double.parseDouble(need(k)); }
            catch (NumberFormatException e) { throw new Fail(10001, "参数错误 " + k); }
        }
        /** A JSON array of strings, or one string. */
        List<String> strs(String k) throws Fail {
            JsonElement e = b.get(k);
            List<String> out = new ArrayList<>();
            if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
            else if (e != null && e.isJsonPrimitive() && !e.getAsString().isBlank()) out.add(e.getAsString());
            if (out.isEmpty()) throw new Fail(10001, "缺少参数 " + k);
            return out;
        }
        /** A nested object, also accepted as a string holding JSON. */
        Req obj(String k) throws Fail {
            JsonElement e = b.get(k);
            if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
            if (e == null || !e.isJsonObject()) throw new Fail(10001, "缺少参数 " + k);
            Req r = new Req(e.getAsJsonObject(), host);
            r.seller = seller;
            return r;
        }
        List<Req> objs(String k) throws Fail {
            JsonElement e = b.get(k);
            if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
            if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) throw new Fail(10001, "缺少参数 " + k);
            List<Req> out = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) { Req r = new Req(x.getAsJsonObject(), host); r.seller = seller; out.add(r); }
            return out;
        }
        String baseUrl() { return "http://" + host; }
        /** The slice of all that the body fields page (from 1) and size (default 10) ask for. */
        <T> List<T> page(List<T> all) {
            int size = Math.max(1, integer("size", 10)), from = Math.min(all.size(), (Math.max(1, integer("page", 1)) - 1) * size);
            return all.subList(from, Math.min(all.size(), from + size));
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Boolean> needsToken = new HashMap<>();
    private final List<BiConsumer<String, Integer>> orderListeners = new CopyOnWriteArrayList<>();
    private final List<Object[]> pendingEvents = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Accounts accounts;
    final Orders orders;
    final Wallet wallet;
    final Live live;
    int versionBuild = Integer.parseInt(setting("stub.build", "STUB_BUILD", "156"));
    String versionName = "4.2.1";
    boolean versionForced = false;

    private StubServer(int port, int socketPort) throws IOException {
        System.setProperty("java.awt.headless", "true");
        accounts = new Accounts(this);
        orders = new Orders(this);
        wallet = new Wallet(this);
        live = new Live(this, socketPort);
        Seed.into(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        http.start();
    }

    // ---------------------------------------------------------------- Java API for the app's tests

    /** Starts the server on 127.0.0.1; port 0 takes any free port. The socket takes port + 1 (any free one with port 0). */
    public static StubServer start(int port) { return start(port, port == 0 ? 0 : port + 1); }
    public static StubServer start(int port, int socketPort) {
        try { return new StubServer(port, socketPort); } catch (IOException e) { throw new IllegalStateException(e); }
    }
    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    /** The live-update socket (the app's string socket_url names ws://127.0.0.1:8687, the default server's). */
    public int socketPort() { return live.port(); }
    public String socketUrl() { return "ws://127.0.0.1:" + socketPort(); }
    /** Whether a socket client registered for the store (its userinfo.id) is open: pushes reach only those. */
    public boolean socketConnected(int sellerId) { return live.connected(sellerId); }
    public void stop() { live.stop(); http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }

    /** The last SMS code sent to phone for sms_type ("205", "206", "207", "210"), or null. */
    public synchronized String lastSmsCode(String phone, String smsType) { return accounts.lastSms(phone, smsType); }
    /** The code drawn on the image captcha that /register/img_captcha answered under this token. */
    public synchronized String lastCaptcha(String captchaToken) { return accounts.captchas.get(captchaToken); }
    /** The code drawn on the newest image captcha, or null. */
    public synchronized String lastCaptcha() { return accounts.lastCaptcha; }
    /** Moves a paid order on one rider step: 2 → 3 accepted → 11 at the store → 4 delivering → 5 finished. Returns the new status. */
    public int riderStep(String orderCode) {
        try { synchronized (this) { return orders.riderStep(orderCode); } }
        catch (Fail f) { throw new IllegalStateException(f.getMessage()); }
        finally { firePending(); }
    }
    /** Called with (order_code, order_status) after every status change (pay, rider step, cancel, timeouts). */
    public void onOrderChange(BiConsumer<String, Integer> listener) { orderListeners.add(listener); }
    /** The id of the store (the userinfo.id of its login) that owns the order, or 0. */
    public synchronized int sellerOfOrder(String orderCode) { Orders.Order o = orders.byCode.get(orderCode); return o == null ? 0 : o.sellerId; }
    /** The msg_id of the store message written when the order reached this status (for a push's msg_id), or null. */
    public synchronized String messageCode(String orderCode, int status) { return wallet.messageCode(orderCode, status); }
    /** The build number /version answers (default 156, the app's own, or -Dstub.build / STUB_BUILD). */
    public synchronized void setVersion(int build, String version, boolean forced) { versionBuild = build; versionName = version; versionForced = forced; }
    /** The device token the store (its userinfo.id) registered through /push/token/set, or null. */
    public synchronized String pushToken(int sellerId) { return live.pushTokens.get(sellerId); }
    /** Sets the store's payment password (plain text; null: none set, as a new store has). */
    public synchronized void setPayPassword(String phone, String password) { accounts.byPhone(phone).payPwd = password == null ? null : Accounts.md5(password); }
    /** The bytes stored under an upload key, or null. */
    public synchronized byte[] file(String key) { return files.get(key); }

    // ---------------------------------------------------------------- plumbing used by the areas

    void route(String path, boolean token, Route r) { routes.put(path, r); needsToken.put(path, token); }

    /** Queued while the lock is held, delivered after the request. */
    void orderChanged(String code, int status) { pendingEvents.add(new Object[]{code, status}); }

    private void firePending() {
        List<Object[]> ev;
        synchronized (this) { ev = new ArrayList<>(pendingEvents); pendingEvents.clear(); }
        for (Object[] e : ev) for (BiConsumer<String, Integer> l : orderListeners) {
            try { l.accept((String) e[0], (Integer) e[1]); } catch (RuntimeException x) { log("order listener failed: " + x); }
        }
        live.sendPending();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static long now() { return System.currentTimeMillis() / 1000; }
    static String date(long sec, String pattern) { return sec <= 0 ? "" : DateTimeFormatter.ofPattern(pattern).withZone(ZONE).format(Instant.ofEpochSecond(sec)); }
    static String date(long sec) { return date(sec, "yyyy-MM-dd HH:mm:ss"); }
    static double yuan(long cents) { return cents / 100.0; }
    static String money(long cents) { return String.format("%.2f", cents / 100.0); }
    static String hex(int bytes) { byte[] b = new byte[bytes]; RND.nextBytes(b); StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02x", x)); return s.toString(); }
    static String digits(int n) { StringBuilder s = new StringBuilder(); for (int i = 0; i < n; i++) s.append(RND.nextInt(10)); return s.toString(); }
    static void log(String s) { System.out.println("[stub-server] " + s); }
    static String setting(String prop, String env, String def) {
        String v = System.getProperty(prop);
        if (v == null || v.isBlank()) v = System.getenv(env);
        return v == null || v.isBlank() ? def : v.trim();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + port();
            if (path.startsWith("/files/")) { files(ex, method, path.substring(7)); return; }
            if (method.equals("GET")) {
                String page;
                synchronized (this) { page = Pages.page(path); }
                if (page == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> answer;
            try {
                JsonElement body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
                if (!body.isJsonObject()) throw new IllegalArgumentException("body is not a JSON object");
                Req r = new Req(body.getAsJsonObject(), host);
                answer = path.startsWith("/admin/") ? admin(path, r) : api(path, r);
            } catch (RuntimeException e) {
                answer = obj("code", 400, "datas", obj("status", 400, "message", "请求错误: " + e.getMessage()));
            }
            int httpStatus = answer.remove("http404") != null ? 404 : 200;
            send(ex, httpStatus, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log("error: " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            firePending();
        }
    }

    private Map<String, Object> api(String path, Req r) {
        Route route = routes.get(path);
        if (route == null) return obj("http404", true, "code", 404, "datas", obj("status", 404, "message", "接口不存在 " + path));
        synchronized (this) {
            String token = r.str("TOKEN", "");
            Accounts.Seller seller = accounts.byToken(token);
            if (needsToken.get(path) && seller == null)
                return obj("code", 302, "datas", obj("status", 302, "message", "登录已失效，请重新登录"));
            r.seller = seller;
            if (seller != null) orders.tick(seller.id);
            Map<String, Object> datas = obj("status", 0, "message", "ok");
            try {
                Map<String, Object> payload = route.handle(r);
                if (payload != null) datas.putAll(payload);
            } catch (Fail f) {
                datas = obj("status", f.status, "message", f.getMessage());
            }
            return obj("code", 200, "datas", datas);
        }
    }

    /**
     * Admin calls (POST, JSON body), for tries by hand and for tests:
     * /admin/rider_step {order_code} → datas.order_status (the new one);
     * /admin/version {build, version?, is_forced?}; /admin/sms_code {mobile, sms_type} → datas.code;
     * /admin/captcha {token} → datas.code.
     */
    private synchronized Map<String, Object> admin(String path, Req r) {
        Map<String, Object> datas = obj("status", 0, "message", "ok");
        try {
            switch (path) {
                case "/admin/rider_step": datas.put("order_status", orders.riderStep(r.need("order_code"))); break;
                case "/admin/version":
                    versionBuild = r.integer("build", versionBuild);
                    versionName = r.str("version", versionName);
                    versionForced = "true".equals(r.str("is_forced")) || "1".equals(r.str("is_forced"));
                    datas.put("build", versionBuild);
                    break;
                case "/admin/sms_code": datas.put("code", accounts.lastSms(r.need("mobile"), r.need("sms_type"))); break;
                case "/admin/captcha": datas.put("code", accounts.captchas.get(r.need("token"))); break;
                default: return obj("http404", true, "code", 404, "datas", obj("status", 404, "message", "no such admin call"));
            }
        } catch (Fail f) {
            datas = obj("status", f.status, "message", f.getMessage());
        }
        return obj("code", 200, "datas", datas);
    }

    /**
     * The upload place for the Qiniu upload stand-in:
     * {@code PUT /files/<key>?token=<token from /upload/info>} (POST works the same) with the raw
     * file bytes as the body stores them under key (the key may contain '/'); the answer is
     * {@code {"key":"<key>","hash":"<md5 hex>"}} (HTTP 401 for an unknown token). {@code GET /files/<key>}
     * serves them back; /service/detail answers the images as these GET URLs.
     */
    private void files(HttpExchange ex, String method, String key) throws IOException {
        if (method.equals("GET")) {
            byte[] data;
            synchronized (this) { data = files.get(key); }
            if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, key.endsWith(".png") ? "image/png" : "image/jpeg", data);
            return;
        }
        String query = ex.getRequestURI().getQuery();
        String token = query != null && query.startsWith("token=") ? query.substring(6) : ex.getRequestHeaders().getFirst("X-Upload-Token");
        byte[] data = ex.getRequestBody().readAllBytes();
        synchronized (this) {
            if (key.isBlank() || token == null || !wallet.uploadTokens.contains(token)) {
                send(ex, 401, "application/json", "{\"error\":\"bad token or key\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            files.put(key, data);
        }
        // The hash answered here is the MD5 hex of the stored bytes, unlike Qiniu's upload answer,
        // whose hash is the file's Qiniu etag, a SHA-1-based value.
        String hash = Accounts.md5(data);
        log("stored upload " + key + " (" + data.length + " bytes)");
        send(ex, 200, "application/json", GSON.toJson(obj("key", key, "hash", hash)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(setting("stub.port", "STUB_PORT", "8686"));
        StubServer s = start(port, Integer.parseInt(setting("stub.socket.port", "STUB_SOCKET_PORT", String.valueOf(port + 1))));
        System.out.println("Stand-in for the app's backend server at " + s.baseUrl() + ", live updates at " + s.socketUrl());
        System.out.println(Seed.describe());
        System.out.println("Admin: POST " + s.baseUrl() + "/admin/rider_step {\"order_code\":\"...\"}. Stop with Ctrl-C.");
        while (true) {
            try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException e) { return; }
        }
    }
}
