// Stand-in for the vendor cloud the panel talks to: the dispatch service (POST dispatch/app), the REST
// calls under v2/d/ that the panel makes (v2/d/get-the-scene), and the long connection at /api/ws
// (register, ping/pong, reports with d_seq, gateway requests with seq, messages pushed to the panel and
// the panel's replies). Plain HTTP and ws on 127.0.0.1; the panel reaches it through the system
// property "panel.cloud" (http://127.0.0.1:PORT), which its URL builders read.
package cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudStandIn {
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket server;
    private volatile boolean running = true;

    // state
    private final Map<String, JSONObject> registered = new ConcurrentHashMap<>();
    private final AtomicInteger registerCount = new AtomicInteger();
    private final AtomicInteger registerAttempts = new AtomicInteger();
    private volatile JSONObject lastRegister;
    private final Set<String> deletedDevices = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> deviceParams = new ConcurrentHashMap<>();
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> scenes = new ConcurrentHashMap<>();
    private final Map<String, Function<JSONObject, JSONObject>> gateways = new ConcurrentHashMap<>();
    private final Map<String, CompletableFuture<JSONObject>> panelReplies = new ConcurrentHashMap<>();
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());
    private final AtomicInteger pings = new AtomicInteger();
    private volatile int hbInterval = 145;
    private volatile boolean answerPing = true;
    private volatile WsConnection panel;

    public CloudStandIn() throws IOException {
        this(0);
    }

    public CloudStandIn(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "cloud-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public int port() { return server.getLocalPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        running = false;
        try { server.close(); } catch (IOException ignored) { }
        WsConnection c = panel;
        if (c != null) c.close(1001, "stand-in stopped");
    }

    // ---- settings and state for the caller ----
    public void setHbInterval(int seconds) { hbInterval = seconds; }
    public void setAnswerPing(boolean answer) { answerPing = answer; }
    public void deleteDevice(String deviceId) { deletedDevices.add(deviceId); }
    public void putScene(JSONObject scene) throws JSONException { scenes.put(scene.getString("id"), scene); }
    public void putGateway(String uri, Function<JSONObject, JSONObject> gateway) { gateways.put(uri, gateway); }
    public int registerCount() { return registerCount.get(); }
    public int registerAttempts() { return registerAttempts.get(); }
    public JSONObject lastRegister() { return lastRegister; }
    public JSONObject registration(String deviceId) { return registered.get(deviceId); }
    public int pingCount() { return pings.get(); }
    public JSONObject deviceParams(String deviceId) { return deviceParams.get(deviceId); }
    public List<JSONObject> reports() { return new ArrayList<>(reports); }
    public boolean panelConnected() { WsConnection c = panel; return c != null && c.open; }

    /** Pushes a message to the panel; a message without "sequence" gets one. Returns the sequence. */
    public String sendToPanel(JSONObject message) throws JSONException, IOException {
        if (!message.has("sequence")) message.put("sequence", String.valueOf(sequence.incrementAndGet()));
        String seq = message.getString("sequence");
        panelReplies.putIfAbsent(seq, new CompletableFuture<>());
        WsConnection c = panel;
        if (c == null || !c.open) throw new IOException("panel not connected");
        c.sendText(message.toString());
        return seq;
    }

    /** The panel's reply to a pushed message (matched on "sequence"), or null after the timeout. */
    public JSONObject awaitReply(String seq, long timeoutMs) {
        try {
            return panelReplies.computeIfAbsent(seq, k -> new CompletableFuture<>()).get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return null;
        }
    }

    /** Closes the panel's long connection from the server side. */
    public void closePanel(int code, String reason) {
        WsConnection c = panel;
        if (c != null) c.close(code, reason);
    }

    // ---- server ----
    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "cloud-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) break;
                String[] parts = requestLine.split(" ");
                Map<String, String> headers = new LinkedHashMap<>();
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int i = line.indexOf(':');
                    if (i > 0) headers.put(line.substring(0, i).trim().toLowerCase(Locale.ROOT), line.substring(i + 1).trim());
                }
                String path = parts[1];
                int q = path.indexOf('?');
                if (q >= 0) path = path.substring(0, q);
                if ("websocket".equalsIgnoreCase(headers.get("upgrade")) && path.equals("/api/ws")) {
                    upgrade(s, in, out, headers);
                    return;
                }
                int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
                byte[] body = in.readNBytes(length);
                int[] status = {200};
                String reply = http(parts[0], path, new String(body, StandardCharsets.UTF_8), status);
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                String head = "HTTP/1.1 " + status[0] + (status[0] == 200 ? " OK" : " Not Found") + "\r\n"
                        + "Content-Type: application/json; charset=utf-8\r\n"
                        + "Content-Length: " + bytes.length + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // connection dropped
        } finally {
            if (panel == null || panel.socket != s) {
                try { s.close(); } catch (IOException ignored) { }
            }
        }
    }

    private String http(String method, String path, String body, int[] status) {
        try {
            if (path.equals("/dispatch/app") && method.equals("POST")) {
                JSONObject req = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                if (!req.optString("accept").contains("ws")) {
                    return new JSONObject().put("error", 400).put("message", "ws not accepted").toString();
                }
                return new JSONObject().put("error", 0).put("IP", "127.0.0.1").put("port", port()).put("domain", "").toString();
            }
            if (path.equals("/v2/d/get-the-scene") && method.equals("POST")) {
                JSONArray ids = new JSONObject(body).optJSONArray("sceneIds");
                JSONArray found = new JSONArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject scene = scenes.get(ids.getString(i));
                    if (scene != null) found.put(scene);
                }
                return new JSONObject().put("error", 0).put("data", new JSONObject().put("scenes", found)).toString();
            }
            status[0] = 404;
            return new JSONObject().put("error", 404).put("message", "no route " + path).toString();
        } catch (JSONException e) {
            return "{\"error\":400,\"message\":\"bad json\"}";
        }
    }

    // ---- long connection ----
    private void upgrade(Socket s, InputStream in, OutputStream out, Map<String, String> headers) throws IOException {
        String accept;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            accept = Base64.getEncoder().encodeToString(
                    sha1.digest((headers.get("sec-websocket-key") + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        WsConnection c = new WsConnection(s, out);
        WsConnection old = panel;
        panel = c;
        if (old != null) old.close(1000, "replaced");
        try {
            while (c.open) {
                int b0 = in.read();
                if (b0 < 0) break;
                int b1 = in.read();
                int opcode = b0 & 0x0f;
                long len = b1 & 0x7f;
                if (len == 126) len = ((in.read() & 0xff) << 8) | (in.read() & 0xff);
                else if (len == 127) { len = 0; for (int i = 0; i < 8; i++) len = (len << 8) | (in.read() & 0xff); }
                byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                byte[] payload = in.readNBytes((int) len);
                if (mask != null) for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                if (opcode == 0x8) { c.close(1000, ""); break; }
                if (opcode == 0x9) { c.frame(0xA, payload); continue; }
                if (opcode == 0x1) onText(c, new String(payload, StandardCharsets.UTF_8));
            }
        } finally {
            c.open = false;
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    private void onText(WsConnection c, String text) throws IOException {
        if (text.equals("ping")) {
            pings.incrementAndGet();
            if (answerPing) c.sendText("pong");
            return;
        }
        try {
            JSONObject msg = new JSONObject(text);
            String action = msg.optString("action", "");
            if (action.equals("register")) {
                String deviceId = msg.optString("deviceid");
                lastRegister = msg;
                registerAttempts.incrementAndGet();
                JSONObject reply = new JSONObject().put("d_seq", msg.opt("d_seq"));
                if (deviceId.isEmpty() || msg.optString("apikey").isEmpty()) {
                    reply.put("error", 401);
                } else if (deletedDevices.contains(deviceId)) {
                    reply.put("error", 415);
                } else {
                    registered.put(deviceId, msg);
                    registerCount.incrementAndGet();
                    reply.put("error", 0).put("config", new JSONObject().put("hbInterval", hbInterval));
                }
                c.sendText(reply.toString());
            } else if (action.equals("request") && msg.has("seq")) {
                JSONObject apiInfo = msg.optJSONObject("apiInfo");
                Function<JSONObject, JSONObject> gateway = apiInfo == null ? null : gateways.get(apiInfo.optString("uri"));
                if (gateway == null) return; // no gateway answers: the panel times out
                JSONObject reply = gateway.apply(apiInfo);
                c.sendText(reply.put("seq", msg.get("seq")).toString());
            } else if (msg.has("d_seq")) {
                JSONObject reply = new JSONObject().put("d_seq", msg.get("d_seq"));
                if (registered.isEmpty()) {
                    reply.put("error", 401);
                } else {
                    reports.add(msg);
                    JSONObject params = msg.optJSONObject("params");
                    String deviceId = msg.optString("deviceid");
                    if (params != null && !deviceId.isEmpty()) {
                        JSONObject state = deviceParams.computeIfAbsent(deviceId, k -> new JSONObject());
                        for (String key : iterable(params)) state.put(key, params.get(key));
                    }
                    reply.put("error", 0);
                }
                c.sendText(reply.toString());
            } else if (msg.has("sequence")) {
                panelReplies.computeIfAbsent(msg.getString("sequence"), k -> new CompletableFuture<>()).complete(msg);
            }
        } catch (JSONException e) {
            // not JSON: ignored, as the cloud does
        }
    }

    private static Iterable<String> iterable(JSONObject o) {
        Set<String> keys = new HashSet<>();
        o.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
        }
        if (c < 0 && b.size() == 0) return null;
        return b.toString(StandardCharsets.US_ASCII);
    }

    private static final class WsConnection {
        final Socket socket;
        final OutputStream out;
        volatile boolean open = true;

        WsConnection(Socket socket, OutputStream out) {
            this.socket = socket;
            this.out = out;
        }

        void sendText(String text) throws IOException {
            frame(0x1, text.getBytes(StandardCharsets.UTF_8));
        }

        synchronized void frame(int opcode, byte[] payload) throws IOException {
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) out.write((int) ((long) payload.length >> (8 * i)) & 0xff);
            }
            out.write(payload);
            out.flush();
        }

        void close(int code, String reason) {
            if (!open) return;
            byte[] r = reason.getBytes(StandardCharsets.UTF_8);
            byte[] p = new byte[2 + r.length];
            p[0] = (byte) (code >> 8);
            p[1] = (byte) code;
            System.arraycopy(r, 0, p, 2, r.length);
            try { frame(0x8, p); } catch (IOException ignored) { }
            open = false;
            try { socket.close(); } catch (IOException ignored) { }
        }
    }
}
