// The stand-in for the app's backend server, written for this project's tests and tries (the real
// server cannot be had here). This file: live updates and push, the socket endpoint that the app's
// SocketClient connects to (Java-WebSocket's server) and the push device tokens (/push/token/set).
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import stub.server.StubServer.Req;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static stub.server.StubServer.GSON;
import static stub.server.StubServer.log;
import static stub.server.StubServer.obj;

/**
 * The socket: a client registers its store by the {@code uid} (the store's userinfo.id) of any
 * SocketSendBean it sends ({@code {"type":"cmd","appid","uid","data":{"cmd_type":101|102,...}}});
 * from then on every message the server leaves for that store (order_status_modify on each status
 * change, order_service on an after-sales application) is pushed to it as
 * {@code {"type","action":true,"title","content","msg_id","data":{"order_code","order_status"}}}.
 */
final class Live {
    private final StubServer s;
    private final WebSocketServer socket;
    /** The store each open connection registered for (absent until its first SocketSendBean). */
    private final Map<WebSocket, Integer> stores = new ConcurrentHashMap<>();
    final Map<Integer, String> pushTokens = new HashMap<>();
    private final List<Object[]> pending = new ArrayList<>();

    Live(StubServer s, int port) {
        this.s = s;
        s.route("/push/token/set", true, this::setPushToken);
        CountDownLatch started = new CountDownLatch(1);
        Exception[] failed = new Exception[1];
        socket = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)) {
            @Override public void onStart() { started.countDown(); }
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { stores.remove(conn); }
            @Override public void onMessage(WebSocket conn, String message) { received(conn, message); }
            @Override public void onError(WebSocket conn, Exception ex) {
                if (conn != null) { log("socket error: " + ex); return; }
                failed[0] = ex;
                started.countDown();
            }
        };
        socket.setReuseAddr(true);
        socket.setDaemon(true);
        socket.start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("socket did not start");
        } catch (InterruptedException e) { throw new IllegalStateException(e); }
        if (failed[0] != null) throw new IllegalStateException("socket port " + port + ": " + failed[0], failed[0]);
    }

    int port() { return socket.getPort(); }

    boolean connected(int sellerId) {
        for (Map.Entry<WebSocket, Integer> e : stores.entrySet()) if (e.getValue() == sellerId && e.getKey().isOpen()) return true;
        return false;
    }

    void stop() {
        try { socket.stop(0); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    private Map<String, Object> setPushToken(Req r) throws StubServer.Fail {
        pushTokens.put(r.seller.id, r.need("device_token"));
        return null;
    }

    private void received(WebSocket conn, String message) {
        JsonObject bean;
        try {
            JsonElement e = JsonParser.parseString(message);
            if (!e.isJsonObject()) return;
            bean = e.getAsJsonObject();
        } catch (RuntimeException e) {
            log("socket: not JSON: " + message);
            return;
        }
        if (!bean.has("uid") || !"cmd".equals(bean.has("type") ? bean.get("type").getAsString() : "")) return;
        int uid;
        try { uid = Integer.parseInt(bean.get("uid").getAsString().trim()); } catch (RuntimeException e) { return; }
        synchronized (s) {
            if (!s.accounts.sellers.containsKey(uid)) { log("socket: unknown uid " + uid); return; }
        }
        if (stores.put(conn, uid) == null) log("socket: store " + uid + " connected");
    }

    /** Queued while the server's lock is held (a message was written), sent after the request. */
    void push(int sellerId, String type, String title, String content, String msgId, Map<String, Object> data) {
        pending.add(new Object[]{sellerId, GSON.toJson(obj("type", type, "action", true, "title", title, "content", content, "msg_id", msgId, "data", data))});
    }

    void sendPending() {
        List<Object[]> out;
        synchronized (s) { out = new ArrayList<>(pending); pending.clear(); }
        for (Object[] p : out) {
            for (Map.Entry<WebSocket, Integer> e : stores.entrySet()) {
                if (e.getValue().equals(p[0]) && e.getKey().isOpen()) e.getKey().send((String) p[1]);
            }
        }
    }
}
