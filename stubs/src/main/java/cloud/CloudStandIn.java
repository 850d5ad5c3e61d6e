// Stand-in for the vendor cloud the panel talks to: the dispatch service (POST dispatch/app), the REST
// calls under v2/d/ that the panel makes (v2/d/get-the-scene; the Matter hub's node ids, certificates signed
// by the fabric's root CA, reachability reports, gateway sub-devices and relations), and the long connection at /api/ws
// (register, ping/pong, reports with d_seq, gateway requests with seq, messages pushed to the panel and
// the panel's replies). Plain HTTP and ws on 127.0.0.1; the panel reaches it through the system
// property "panel.cloud" (http://127.0.0.1:PORT), which its URL builders read. Group execution
// (v2/d/execute-group) and the OTA check (v2/d/ota/nspanel-pro) answer from putGroup / putOtaPackage (a package
// is offered only when its externalVersion is newer than the apkVersion / romVersion / cubeVersion the panel sends);
// the Zigbee model list (v2/d/get-zigbee-model-uiid) from putZigbeeModel.
// The Matter attestation data of a chip (v2/d/get-matter-data-and-cd) answers from putMatterCerts.
// A sensor's temperature/humidity history (v2/d/temp-hum-history) answers from putTempHumHistory.
// QR login: v2/d/add-nspro/key hands out a key; v2/d/add-nspro/status answers notScanned until the user's
// app has scanned and confirmed that key (confirmQrCode), then bindingSucceed with the account's region.
package cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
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

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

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
    // Matter fabric of the hubs: its root CA, node ids handed out, reachability, gateway sub-devices, relations
    private static final String MATTER_DN = "1.3.6.1.4.1.37244.1.";
    private final BouncyCastleProvider bc = new BouncyCastleProvider();
    private final long matterFabricId = 0x1000_0000_0000_0000L | (System.nanoTime() & 0xFFFF_FFFFL);
    private final String matterCat = "00010001";
    private KeyPair matterRootKeys;
    private byte[] matterRootCert;
    private final AtomicLong matterNodeIds = new AtomicLong(0x0001_0000_0000_0000L);
    private final Set<String> matterNodes = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> matterReachable = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JSONObject>> subDevices = new ConcurrentHashMap<>();
    private final Map<String, List<String>> groups = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> otaPackages = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> matterCerts = new ConcurrentHashMap<>();
    private final AtomicInteger subDeviceIds = new AtomicInteger();
    private final List<JSONObject> zigbeeModels = new CopyOnWriteArrayList<>();
    private volatile JSONArray relation = new JSONArray();
    private final Map<String, JSONObject> tempHumHistory = new ConcurrentHashMap<>();
    private volatile String qrKey;
    private volatile String qrRegion;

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
    /** Test-only: opens a session for a device, for tests that begin behind the register (the register itself stays refused without a licence). */
    public void openSession(String deviceId) { registered.put(deviceId, new JSONObject()); }
    public int pingCount() { return pings.get(); }
    public JSONObject deviceParams(String deviceId) { return deviceParams.get(deviceId); }
    /** A device group of the account: v2/d/execute-group applies its params to every member. */
    public void putGroup(String groupId, List<String> members) { groups.put(groupId, members); }
    /** The newest package of a type (apk, rom, cube) that v2/d/ota/nspanel-pro offers to a panel on an older version. */
    public void putOtaPackage(String type, JSONObject packageInfo) { otaPackages.put(type, packageInfo); }
    /** A Zigbee model name the cloud maps to one of the maker's models and its uiid. */
    public void putZigbeeModel(String modelName, String model, int uiid) throws JSONException {
        zigbeeModels.add(new JSONObject().put("modelName", modelName).put("model", model).put("uiid", uiid));
    }
    /** The Matter data (matter.json) and attestation files served for a chip id, each sent as hex. */
    public void putMatterCerts(String chipId, byte[] matterJson, byte[] dac, byte[] pai, byte[] privateKey, byte[] cd) throws JSONException {
        matterCerts.put(chipId, new JSONObject().put("matter", hex(matterJson)).put("dacCredential", hex(dac))
                .put("paiCredential", hex(pai)).put("privateCredential", hex(privateKey)).put("cdCredential", hex(cd)));
    }
    public List<JSONObject> reports() { return new ArrayList<>(reports); }
    public boolean panelConnected() { WsConnection c = panel; return c != null && c.open; }
    public synchronized byte[] matterRootCert() throws Exception { matterFabric(); return matterRootCert; }
    public Integer matterReachable(String nodeIdHex) { return matterReachable.get(nodeIdHex); }
    public List<JSONObject> subDevices(String parentId) { return new ArrayList<>(subDevices.getOrDefault(parentId, Map.of()).values()); }
    public JSONArray relation() { return relation; }
    /** The history (tempHistory/humHistory with hourly values) v2/d/temp-hum-history returns for a device. */
    public void putTempHumHistory(String deviceId, JSONObject history) { tempHumHistory.put(deviceId, history); }
    /** The QR login key last handed out, or null. */
    public String qrKey() { return qrKey; }
    /** The user's app scanned the code carrying this key and confirmed it for an account of this region. */
    public void confirmQrCode(String key, String region) { if (key.equals(qrKey)) qrRegion = region; }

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
                String reply = http(parts[0], path, query(parts[1]), new String(body, StandardCharsets.UTF_8), status);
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

    private String http(String method, String path, Map<String, String> query, String body, int[] status) {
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
            if (path.startsWith("/v2/d/matter/") || path.startsWith("/v2/d/gateway") || path.equals("/v2/d/nspro-relation")) {
                JSONObject reply = matter(method, path, query, body.isEmpty() ? new JSONObject() : new JSONObject(body));
                if (reply != null) return reply.toString();
            }
            if (path.equals("/v2/d/execute-group") && method.equals("POST")) {
                JSONObject req = new JSONObject(body);
                List<String> members = groups.get(req.optString("id"));
                if (members == null) return new JSONObject().put("error", 405).put("message", "group not found").toString();
                JSONObject params = req.optJSONObject("params");
                for (String id : members) {
                    JSONObject state = deviceParams.computeIfAbsent(id, k -> new JSONObject());
                    for (String key : params == null ? new HashSet<String>() : params.keySet()) state.put(key, params.get(key));
                }
                return new JSONObject().put("error", 0).toString();
            }
            if (path.equals("/v2/d/get-matter-data-and-cd") && method.equals("GET")) {
                JSONObject certs = matterCerts.get(query.getOrDefault("chipId", ""));
                if (certs == null) return new JSONObject().put("error", 404).put("code", 404).put("message", "no matter data for this chip").toString();
                return new JSONObject(certs.toString()).put("error", 0).put("code", 0).toString();
            }
            if (path.equals("/v2/d/ota/nspanel-pro") && method.equals("GET")) {
                JSONObject data = new JSONObject();
                for (Map.Entry<String, JSONObject> offered : otaPackages.entrySet()) {
                    String current = query.getOrDefault(offered.getKey() + "Version", "");
                    if (newer(offered.getValue().getString("externalVersion"), current)) data.put(offered.getKey(), offered.getValue());
                }
                return new JSONObject().put("error", 0).put("data", data).toString();
            }
            if (path.equals("/v2/d/temp-hum-history") && method.equals("GET")) {
                JSONObject history = tempHumHistory.get(query.getOrDefault("deviceid", ""));
                if (history == null) return new JSONObject().put("error", 405).put("message", "no history for this device").toString();
                return new JSONObject().put("error", 0).put("data", history).toString();
            }
            if (path.equals("/v2/d/add-nspro/key") && method.equals("GET")) {
                qrKey = Long.toHexString(sequence.incrementAndGet());
                qrRegion = null;
                long expireTime = System.currentTimeMillis() / 1000 + 300;
                return new JSONObject().put("error", 0).put("data", new JSONObject().put("key", qrKey).put("expireTime", expireTime)).toString();
            }
            if (path.equals("/v2/d/add-nspro/status") && method.equals("GET")) {
                String region = qrRegion;
                JSONObject data = region == null ? new JSONObject().put("status", "notScanned")
                        : new JSONObject().put("status", "bindingSucceed").put("region", region);
                return new JSONObject().put("error", 0).put("data", data).toString();
            }
            if (path.equals("/v2/d/get-zigbee-model-uiid") && method.equals("POST")) {
                JSONArray names = new JSONObject(body).optJSONArray("modelNameList");
                JSONArray list = new JSONArray();
                for (JSONObject model : zigbeeModels) {
                    for (int i = 0; names != null && i < names.length(); i++) {
                        if (names.getString(i).equals("*") || names.getString(i).equals(model.getString("modelName"))) {
                            list.put(model);
                            break;
                        }
                    }
                }
                return new JSONObject().put("error", 0).put("data", new JSONObject().put("modelUiidList", list)).toString();
            }
            status[0] = 404;
            return new JSONObject().put("error", 404).put("message", "no route " + path).toString();
        } catch (JSONException e) {
            return "{\"error\":400,\"message\":\"bad json\"}";
        }
    }

    private JSONObject matter(String method, String path, Map<String, String> query, JSONObject req) throws JSONException {
        JSONObject ok = new JSONObject().put("error", 0);
        switch (method + " " + path) {
            case "POST /v2/d/matter/nodes/id": {
                String nodeId = String.format("%016X", matterNodeIds.incrementAndGet());
                matterNodes.add(nodeId);
                return ok.put("data", new JSONObject().put("matterNodeId", nodeId));
            }
            case "POST /v2/d/matter/certs/hub": {
                String nodeId = req.optString("matterNodeId");
                if (!matterNodes.contains(nodeId)) return new JSONObject().put("error", 404).put("message", "unknown matterNodeId");
                try {
                    PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.getDecoder().decode(req.getString("csr")));
                    if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(bc).build(csr.getSubjectPublicKeyInfo()))) {
                        return new JSONObject().put("error", 400).put("message", "csr signature invalid");
                    }
                    byte[] noc;
                    synchronized (this) {
                        matterFabric();
                        X500Name subject = new X500NameBuilder()
                                .addRDN(new ASN1ObjectIdentifier(MATTER_DN + "1"), nodeId)
                                .addRDN(new ASN1ObjectIdentifier(MATTER_DN + "5"), String.format("%016X", matterFabricId))
                                .addRDN(new ASN1ObjectIdentifier(MATTER_DN + "6"), matterCat).build();
                        X509v3CertificateBuilder b = new X509v3CertificateBuilder(matterRootName(), BigInteger.valueOf(sequence.incrementAndGet()),
                                new Date(), new Date(System.currentTimeMillis() + 10L * 365 * 86_400_000), subject, csr.getSubjectPublicKeyInfo())
                                .addExtension(Extension.basicConstraints, true, new BasicConstraints(false))
                                .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature))
                                .addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(
                                        new KeyPurposeId[] {KeyPurposeId.id_kp_clientAuth, KeyPurposeId.id_kp_serverAuth}));
                        noc = b.build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider(bc).build(matterRootKeys.getPrivate())).getEncoded();
                    }
                    Base64.Encoder b64 = Base64.getEncoder();
                    return ok.put("data", new JSONObject().put("matterNodeId", nodeId).put("rcacCert", b64.encodeToString(matterRootCert))
                            .put("nocCert", b64.encodeToString(noc)).put("matterFabricId", String.format("%016X", matterFabricId))
                            .put("matterCat", matterCat));
                } catch (Exception e) {
                    return new JSONObject().put("error", 400).put("message", "bad csr: " + e.getMessage());
                }
            }
            case "POST /v2/d/matter/nodes/report": {
                JSONArray nodes = req.optJSONArray("nodes");
                for (int i = 0; nodes != null && i < nodes.length(); i++) {
                    matterReachable.put(nodes.getJSONObject(i).getString("nodeId"), nodes.getJSONObject(i).getInt("type"));
                }
                return ok;
            }
            case "GET /v2/d/gateway": {
                String gatewayId = query.getOrDefault("gatewayId", "");
                JSONArray infos = new JSONArray();
                for (JSONObject item : subDevices(gatewayId)) infos.put(new JSONObject().put("itemType", 1).put("itemData", item));
                return ok.put("data", new JSONObject().put("gatewayInfo", new JSONObject().put("deviceid", gatewayId)).put("subDevicesInfo", infos));
            }
            case "POST /v2/d/gateway/sub-device": {
                JSONArray added = req.optJSONArray("subDevices");
                JSONArray things = new JSONArray();
                for (int i = 0; added != null && i < added.length(); i++) {
                    JSONObject d = added.getJSONObject(i);
                    String deviceId = String.format("a4%08x", subDeviceIds.incrementAndGet());
                    JSONObject item = new JSONObject().put("deviceid", deviceId).put("name", d.optString("name"))
                            .put("parentid", d.getString("parentId")).put("extra", new JSONObject().put("uiid", d.getInt("uiid")))
                            .put("params", d.optJSONObject("params") == null ? new JSONObject() : d.getJSONObject("params"));
                    subDevices.computeIfAbsent(d.getString("parentId"), k -> new ConcurrentHashMap<>()).put(deviceId, item);
                    things.put(new JSONObject().put("itemType", 1).put("itemData", item));
                }
                return ok.put("data", new JSONObject().put("thingList", things));
            }
            case "DELETE /v2/d/gateway/sub-device": {
                Map<String, JSONObject> children = subDevices.get(query.getOrDefault("parentId", ""));
                if (children != null) children.remove(query.getOrDefault("deviceid", ""));
                return ok;
            }
            case "POST /v2/d/nspro-relation": {
                relation = req.optJSONArray("relation") == null ? new JSONArray() : req.getJSONArray("relation");
                return ok;
            }
            default:
                return null;
        }
    }

    /** The fabric's self-signed root CA (P-256), made on first use. */
    private void matterFabric() throws Exception {
        if (matterRootCert != null) return;
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", bc);
        g.initialize(new ECGenParameterSpec("secp256r1"));
        matterRootKeys = g.generateKeyPair();
        matterRootCert = new JcaX509v3CertificateBuilder(matterRootName(), BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 20L * 365 * 86_400_000), matterRootName(), matterRootKeys.getPublic())
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign))
                .build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider(bc).build(matterRootKeys.getPrivate())).getEncoded();
    }

    private static X500Name matterRootName() {
        return new X500NameBuilder().addRDN(new ASN1ObjectIdentifier(MATTER_DN + "4"), "0000000000000001").build();
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02x", x & 0xff));
        return b.toString();
    }

    /** Compares the numbers in two versions ("2.4.3", "20221214V1.0.1") in turn; a missing number counts as 0. */
    private static boolean newer(String offered, String current) {
        String[] a = offered.split("\\D+"), b = current.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static Map<String, String> query(String target) {
        Map<String, String> out = new LinkedHashMap<>();
        int q = target.indexOf('?');
        if (q < 0) return out;
        for (String pair : target.substring(q + 1).split("&")) {
            int e = pair.indexOf('=');
            if (e > 0) out.put(URLDecoder.decode(pair.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(e + 1), StandardCharsets.UTF_8));
        }
        return out;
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
                // Only unfragmented text frames reach onText here; continuation frames (opcode 0),
                // which RFC 6455 peers reassemble, are skipped.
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
