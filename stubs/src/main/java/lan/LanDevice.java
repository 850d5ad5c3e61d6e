// Stand-in for an eWeLink device on the LAN: its mDNS TXT record (state AES-CBC encrypted with the device key) and its HTTP /zeroconf/* API.
package lan;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands for one eWeLink LAN device: it serves POST /zeroconf/&lt;action&gt; on 127.0.0.1 (body {sequence, deviceid,
 * selfApikey, iv, encrypt, data}, data AES-128-CBC with the device's hex key and the Base64 iv), applies the params to
 * its state and answers {seq, sequence, error}; {@link #txt()} is the TXT record it would announce over mDNS
 * (id, type, seq, encrypt, iv, data1..data4 holding the encrypted state).
 */
public final class LanDevice {
    private final String deviceId;
    private final byte[] key;
    private final HttpServer server;
    private final JSONObject state;
    private int seq = 1;

    public LanDevice(String deviceId, String secretKeyHex, JSONObject initialState) throws IOException {
        this.deviceId = deviceId;
        this.key = new byte[secretKeyHex.length() / 2];
        for (int i = 0; i < key.length; i++) key[i] = (byte) Integer.parseInt(secretKeyHex.substring(2 * i, 2 * i + 2), 16);
        this.state = initialState;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The action segment of the path is ignored: every /zeroconf/ action merges its data into
        // the state.
        server.createContext("/zeroconf/", exchange -> {
            byte[] reply;
            try {
                reply = control(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
                    .toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException | GeneralSecurityException e) {
                reply = "{\"error\":400}".getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public synchronized JSONObject state() throws JSONException { return new JSONObject(state.toString()); }

    private synchronized JSONObject control(JSONObject request) throws JSONException, GeneralSecurityException {
        if (!deviceId.equals(request.optString("deviceid"))) return new JSONObject().put("error", 404);
        String data = request.getString("data");
        if (request.optBoolean("encrypt")) data = crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(request.getString("iv")), Base64.getDecoder().decode(data));
        JSONObject params = new JSONObject(data);
        for (String k : params.keySet()) state.put(k, params.get(k));
        seq++;
        return new JSONObject().put("seq", seq).put("sequence", request.optString("sequence")).put("error", 0);
    }

    /** The TXT record of the device's _ewelink._tcp service, with the current state encrypted. */
    public synchronized Map<String, String> txt() throws GeneralSecurityException {
        // 16 ASCII digits, as the devices send: the panel reads the iv back as text.
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[16];
        for (int i = 0; i < iv.length; i++) iv[i] = (byte) ('0' + random.nextInt(10));
        String data = Base64.getEncoder().encodeToString(cryptBytes(Cipher.ENCRYPT_MODE, iv, state.toString().getBytes(StandardCharsets.UTF_8)));
        Map<String, String> txt = new LinkedHashMap<>();
        txt.put("id", deviceId);
        // The type is always "plug" here, whatever the state holds.
        txt.put("type", "plug");
        txt.put("seq", String.valueOf(seq));
        txt.put("encrypt", "true");
        txt.put("iv", Base64.getEncoder().encodeToString(iv));
        for (int i = 0; i < 4 && i * 249 < data.length(); i++) txt.put("data" + (i + 1), data.substring(i * 249, Math.min(data.length(), (i + 1) * 249)));
        return txt;
    }

    private String crypt(int mode, byte[] iv, byte[] input) throws GeneralSecurityException {
        return new String(cryptBytes(mode, iv, input), StandardCharsets.UTF_8);
    }

    private byte[] cryptBytes(int mode, byte[] iv, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(input);
    }
}
