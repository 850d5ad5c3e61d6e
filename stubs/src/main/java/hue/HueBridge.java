// Stand-in for a Philips Hue bridge: its mDNS announcement (_hue._tcp, TXT bridgeid) and the v1 REST routes the hue module calls.
package hue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands for a Hue bridge with a few lights (ids 1, 2, ... in the order of their unique ids). It announces itself as
 * _hue._tcp with TXT bridgeid on this machine's LAN address (the first non-loopback IPv4 address, where the panel
 * browses) and serves on 127.0.0.1: GET /api/&lt;user&gt;/lights answers every light (uniqueid, name, type, state) by
 * its id; PUT /api/&lt;user&gt;/lights/&lt;id&gt;/state applies each field of the body to that light's state and answers
 * a v1 success entry per field, or the v1 error entry for a field it does not have or a value out of its range. Another
 * user, light or route, or a body that is no JSON object, gets the v1 error form. The panel calls the announced address on
 * port 80; a proxy setting points it at {@link #port()}.
 */
public final class HueBridge {
    private static final Pattern ROUTE = Pattern.compile("/api/([^/]+)(/lights(?:/([^/]+)/state)?)");

    private final String user;
    private final Map<String, JSONObject> lights = new LinkedHashMap<>();
    private final HttpServer server;
    private final JmDNS mdns;

    public HueBridge(String bridgeId, String user, String... uniqueIds) throws IOException, JSONException {
        this.user = user;
        for (int i = 0; i < uniqueIds.length; i++) {
            lights.put(String.valueOf(i + 1), new JSONObject().put("uniqueid", uniqueIds[i]).put("name", "Hue light " + (i + 1))
                .put("type", "Extended color light").put("state", new JSONObject().put("on", false).put("bri", 254).put("hue", 8418)
                    .put("sat", 140).put("effect", "none").put("xy", new JSONArray().put(0.4573).put(0.41)).put("ct", 366)
                    .put("alert", "none").put("colormode", "ct").put("mode", "homeautomation").put("reachable", true)));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::answer);
        server.start();
        mdns = JmDNS.create(lanAddress(), "hue-bridge-" + bridgeId);
        mdns.registerService(ServiceInfo.create("_hue._tcp.local.", "Hue Bridge " + bridgeId, port(), 0, 0, Map.of("bridgeid", bridgeId)));
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() throws IOException {
        mdns.close();
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            reply = ("[{\"error\":{\"type\":901,\"address\":\"\",\"description\":\"Internal error, " + e.getMessage() + "\"}}]")
                .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private synchronized Object route(String method, String path, String body) throws JSONException {
        Matcher route = ROUTE.matcher(path);
        if (!route.matches()) return error(3, path, "resource, " + path + ", not available");
        String address = route.group(2);
        if (!user.equals(route.group(1))) return error(1, address, "unauthorized user");
        boolean state = route.group(3) != null;
        if (!method.equals(state ? "PUT" : "GET")) return error(4, address, "method, " + method + ", not available for resource, " + address);
        if (!state) return new JSONObject(lights);
        JSONObject light = lights.get(route.group(3));
        if (light == null) return error(3, address, "resource, " + address + ", not available");
        JSONObject params;
        try {
            params = new JSONObject(body);
        } catch (JSONException e) {
            return error(2, "", "body contains invalid json");
        }
        JSONObject current = light.getJSONObject("state");
        JSONArray answers = new JSONArray();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = params.get(key);
            String field = address + "/" + key;
            // Fields a real bridge accepts, such as transitiontime or bri_inc, get error 6 here.
            Boolean valid = valid(key, value);
            if (valid == null) {
                answers.put(error(6, field, "parameter, " + key + ", not available").get(0));
            } else if (!valid) {
                answers.put(error(7, field, "invalid value, " + value + ", for parameter, " + key).get(0));
            } else {
                // A real bridge refuses bri, hue, sat, ct and xy while the light is off (error
                // 201); this stub applies them anyway.
                current.put(key, value);
                if (key.equals("hue") || key.equals("sat") || key.equals("xy") || key.equals("ct")) {
                    current.put("colormode", key.equals("hue") || key.equals("sat") ? "hs" : key);
                }
                answers.put(new JSONObject().put("success", new JSONObject().put(field, value)));
            }
        }
        return answers;
    }

    /** Whether the value is in the range of the writable state field, null for a field that is not writable. */
    private static Boolean valid(String key, Object value) throws JSONException {
        switch (key) {
            case "on": return value instanceof Boolean;
            case "bri": return value instanceof Integer && (Integer) value >= 1 && (Integer) value <= 254;
            case "sat": return value instanceof Integer && (Integer) value >= 0 && (Integer) value <= 254;
            case "hue": return value instanceof Integer && (Integer) value >= 0 && (Integer) value <= 65535;
            case "ct": return value instanceof Integer && (Integer) value >= 153 && (Integer) value <= 500;
            case "xy":
                if (!(value instanceof JSONArray) || ((JSONArray) value).length() != 2) return false;
                for (int i = 0; i < 2; i++) {
                    Object c = ((JSONArray) value).get(i);
                    if (!(c instanceof Number) || ((Number) c).doubleValue() < 0 || ((Number) c).doubleValue() > 1) return false;
                }
                return true;
            case "alert": return value.equals("none") || value.equals("select") || value.equals("lselect");
            case "effect": return value.equals("none") || value.equals("colorloop");
            default: return null;
        }
    }

    private static JSONArray error(int type, String address, String description) throws JSONException {
        return new JSONArray().put(new JSONObject().put("error",
            new JSONObject().put("type", type).put("address", address).put("description", description)));
    }

    /** The address the panel browses on: this machine's first non-loopback IPv4 address. */
    private static InetAddress lanAddress() throws IOException {
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) return address;
            }
        }
        throw new IOException("no LAN address to announce on");
    }
}
