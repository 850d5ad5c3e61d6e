// Stand-in for "matter-bridged", the daemon that runs the panel's Matter bridge node and talks MQTT 5 to the panel on 127.0.0.1:1884.
package matterbridged;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttAsyncClient;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.MqttSubscription;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;
import org.eclipse.paho.mqttv5.common.packet.UserProperty;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands for "matter-bridged", the daemon that owns the panel's Matter bridge node (no radio here). It keeps
 * a small state: the commissioning window, the fabrics that commissioned the bridge and the bridged devices
 * with their endpoints and last reported states. It answers matter-bridge/system/commission (on
 * matter-bridge/system/commissioning), matter-bridge/fabric/&lt;id&gt;/delete (on .../&lt;id&gt;/deleted) and
 * bridge/device/&lt;mac&gt;/information (on matter-bridge/device/&lt;mac&gt;/information), echoing the request's
 * reqSequence / reqClientId user properties; it follows the panel's ewelink-lan/device/&lt;id&gt;/{updated,
 * update-result,availability} reports. A Matter controller is played by commission(), leave() and
 * control(). Run: start()/stop(), or main(brokerUri).
 */
public final class MatterBridged {

    static final String CLIENT_ID = "matter-bridged-daemon";
    static final String AVAILABILITY = "matter-bridge/system/availability";
    static final String COMMISSION = "matter-bridge/system/commission";
    static final String COMMISSIONING = "matter-bridge/system/commissioning";
    static final String FABRIC = "matter-bridge/fabric/";
    static final String DEVICE = "matter-bridge/device/";
    static final String BRIDGE_DEVICE = "bridge/device/";
    static final String LAN_DEVICE = "ewelink-lan/device/";
    static final String COMMISSION_ERROR = "Commission error";
    /** Fabrics a Matter node holds at most (the SDK's default fabric table size). */
    static final int MAX_FABRICS = 5;
    /** Endpoint 0 is the root node, 1 the aggregator; bridged devices start at 2. */
    static final int FIRST_DEVICE_ENDPOINT = 2;

    private final String brokerUri;
    final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());
    private final Map<String, JSONObject> fabrics = new LinkedHashMap<>();
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final Map<String, String> controls = new LinkedHashMap<>();
    private int nextEndpoint = FIRST_DEVICE_ENDPOINT;
    private ScheduledFuture<?> window;
    private MqttAsyncClient client;

    public MatterBridged(String brokerUri) {
        this.brokerUri = brokerUri;
    }

    public static void main(String[] args) throws Exception {
        MatterBridged daemon = new MatterBridged(args.length > 0 ? args[0] : "tcp://127.0.0.1:1884");
        Runtime.getRuntime().addShutdownHook(new Thread(daemon::stop));
        daemon.start();
        Thread.currentThread().join();
    }

    public void start() throws MqttException {
        client = new MqttAsyncClient(brokerUri, CLIENT_ID, new MemoryPersistence());
        MqttConnectionOptions options = new MqttConnectionOptions();
        options.setCleanStart(true);
        options.setAutomaticReconnect(true);
        MqttMessage will = new MqttMessage("{\"online\":false}".getBytes(StandardCharsets.UTF_8));
        will.setRetained(true);
        options.setWill(AVAILABILITY, will);
        client.setCallback(new MqttCallback() {
            @Override
            public void messageArrived(String topic, MqttMessage message) {
                worker.execute(() -> dispatch(topic, message));
            }

            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                worker.execute(MatterBridged.this::online);
            }

            @Override
            public void disconnected(MqttDisconnectResponse response) {
                log("disconnected " + response);
            }

            @Override
            public void mqttErrorOccurred(MqttException exception) {
                log("error " + exception);
            }

            @Override
            public void deliveryComplete(IMqttToken token) {
            }

            @Override
            public void authPacketArrived(int reasonCode, MqttProperties properties) {
            }
        });
        client.connect(options).waitForCompletion(10000);
    }

    public void stop() {
        try {
            if (client != null && client.isConnected()) {
                publish(AVAILABILITY, new JSONObject().put("online", false), own(), true);
                client.disconnect().waitForCompletion(3000);
            }
            if (client != null) client.close();
        } catch (Exception e) {
            log("stop " + e);
        }
        worker.shutdownNow();
    }

    // ---------------------------------------------------------------- a Matter controller's side

    /**
     * A controller commissions the bridge through the open window: the fabric joins, the window closes.
     * Returns the new compressed fabric id, or null when no window is open or the fabric table is full.
     */
    public String commission(String vendorId, String label) throws Exception {
        return onWorker(() -> {
            if (window == null || fabrics.size() >= MAX_FABRICS) return null;
            String id;
            do {
                // The id is random here, whereas Matter derives a compressed fabric id from the
                // fabric's root public key and fabric id.
                id = String.format("%016X", Double.doubleToLongBits(Math.random()) ^ System.nanoTime());
            } while (fabrics.containsKey(id));
            JSONObject fabric = new JSONObject().put("compressedFabricId", id).put("vendorId", vendorId).put("label", label);
            fabrics.put(id, fabric);
            publish(FABRIC + "added", fabric, own(), false);
            closeWindow(own());
            return id;
        });
    }

    /** A controller removes its own fabric from the bridge. */
    public boolean leave(String compressedFabricId) throws Exception {
        return onWorker(() -> {
            if (fabrics.remove(compressedFabricId) == null) return false;
            publish(FABRIC + compressedFabricId + "/deleted", new JSONObject().put("compressedFabricId", compressedFabricId), own(), false);
            return true;
        });
    }

    /**
     * A controller writes one capability of a bridged device ("power", "toggle" with name "1", ...): sent to
     * the panel as ewelink-lan/device/&lt;mac&gt;/update/&lt;capability&gt;[/&lt;name&gt;]. Returns the request's sequence,
     * or null when the device is not bridged or is offline.
     */
    public String control(String mac, String capability, String name, String stateJson) throws Exception {
        return onWorker(() -> {
            JSONObject device = devices.get(mac);
            if (device == null || !device.optBoolean("online", true)) return null;
            List<UserProperty> properties = own();
            String seq = properties.get(0).getValue();
            controls.put(seq, mac);
            publish(LAN_DEVICE + mac + "/update/" + capability + (name == null ? "" : "/" + name), new JSONObject(stateJson), properties, false);
            return seq;
        });
    }

    /** The bridged device of this mac (information, endpoint, states, last control result), or null. */
    public JSONObject bridgedDevice(String mac) throws Exception {
        return onWorker(() -> {
            JSONObject device = devices.get(mac);
            return device == null ? null : new JSONObject(device.toString());
        });
    }

    /** The compressed ids of the fabrics the bridge belongs to. */
    public List<String> fabricIds() throws Exception {
        return onWorker(() -> new ArrayList<>(fabrics.keySet()));
    }

    // ---------------------------------------------------------------- the panel's side

    private void online() {
        try {
            String[] topics = {COMMISSION, FABRIC + "+/delete", BRIDGE_DEVICE + "+/information",
                LAN_DEVICE + "+/update-result", LAN_DEVICE + "+/update-result/#", LAN_DEVICE + "+/updated/#",
                LAN_DEVICE + "+/availability"};
            MqttSubscription[] subscriptions = new MqttSubscription[topics.length];
            for (int i = 0; i < topics.length; i++) subscriptions[i] = new MqttSubscription(topics[i], 0);
            client.subscribe(subscriptions, null, null, new MqttProperties()).waitForCompletion(5000);
            publish(AVAILABILITY, new JSONObject().put("online", true), own(), true);
            for (JSONObject fabric : fabrics.values()) {
                publish(FABRIC + fabric.getString("compressedFabricId") + "/information", fabric, own(), false);
            }
        } catch (Exception e) {
            log("online " + e);
        }
    }

    private void dispatch(String topic, MqttMessage message) {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        List<UserProperty> reply = echo(message.getProperties());
        try {
            if (topic.equals(COMMISSION)) {
                commissionRequest(new JSONObject(payload), reply);
            } else if (topic.startsWith(FABRIC) && topic.endsWith("/delete")) {
                String id = new JSONObject(payload).optString("compressedFabricId", segment(topic, 2));
                fabrics.remove(id);
                publish(FABRIC + id + "/deleted", new JSONObject().put("compressedFabricId", id), reply, false);
            } else if (topic.startsWith(BRIDGE_DEVICE) && topic.endsWith("/information")) {
                deviceInformation(segment(topic, 2), new JSONObject(payload), reply);
            } else if (topic.startsWith(LAN_DEVICE)) {
                lanDevice(topic, payload, reply);
            }
        } catch (Exception e) {
            log("dispatch " + topic + ": " + e);
        }
    }

    private void commissionRequest(JSONObject body, List<UserProperty> reply) throws JSONException {
        if (!body.optBoolean("commission")) {
            closeWindow(reply);
            return;
        }
        int countdown = body.optInt("countdown");
        if (countdown <= 0 || fabrics.size() >= MAX_FABRICS) {
            publish(COMMISSIONING, new JSONObject().put("commissioning", window != null).put("reason", COMMISSION_ERROR), reply, false);
            return;
        }
        if (window != null) window.cancel(false);
        window = worker.schedule(() -> quietly(() -> closeWindow(own())), countdown, TimeUnit.SECONDS);
        publish(COMMISSIONING, new JSONObject().put("commissioning", true).put("countdown", countdown), reply, false);
    }

    private void closeWindow(List<UserProperty> reply) throws JSONException {
        if (window != null) window.cancel(false);
        window = null;
        publish(COMMISSIONING, new JSONObject().put("commissioning", false), reply, false);
    }

    /** isSyncMatter (isBridge for the security modes) true bridges the device, false removes it. */
    private void deviceInformation(String mac, JSONObject information, List<UserProperty> reply) throws JSONException {
        boolean bridged = information.has("isSyncMatter") ? information.optBoolean("isSyncMatter") : information.optBoolean("isBridge");
        JSONObject device = devices.get(mac);
        if (!bridged) {
            devices.remove(mac);
            publish(DEVICE + mac + "/information", information.put("isSyncMatter", false), reply, false);
            return;
        }
        if (device == null) {
            device = new JSONObject().put("endpoint", nextEndpoint++).put("states", new JSONObject()).put("online", true);
            devices.put(mac, device);
        }
        device.put("information", information);
        JSONObject answer = new JSONObject(information.toString()).put("isSyncMatter", true).put("endpoint", device.getInt("endpoint"));
        publish(DEVICE + mac + "/information", answer, reply, false);
    }

    private void lanDevice(String topic, String payload, List<UserProperty> reply) throws JSONException {
        String mac = segment(topic, 2);
        String[] parts = topic.split("/");
        JSONObject device = devices.get(mac);
        if (device == null || parts.length < 4) return;
        switch (parts[3]) {
            case "availability":
                device.put("online", new JSONObject(payload).optBoolean("online"));
                break;
            case "update-result":
                if (parts.length == 4) {
                    String seq = reply.isEmpty() ? null : reply.get(0).getValue();
                    if (seq != null && mac.equals(controls.remove(seq))) device.put("lastControl", new JSONObject(payload));
                    break;
                }
                // a state report on update-result/<capability>[/<name>] is kept like an updated one
            case "updated":
                if (parts.length < 5) break;
                String key = String.join("/", Arrays.copyOfRange(parts, 4, parts.length));
                device.getJSONObject("states").put(key, new JSONObject(payload));
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- MQTT

    private static String segment(String topic, int index) {
        String[] parts = topic.split("/");
        return parts.length > index ? parts[index] : "";
    }

    List<UserProperty> own() {
        List<UserProperty> properties = new ArrayList<>();
        properties.add(new UserProperty("reqSequence", Long.toString(sequence.incrementAndGet())));
        properties.add(new UserProperty("reqClientId", CLIENT_ID));
        return properties;
    }

    private List<UserProperty> echo(MqttProperties properties) {
        List<UserProperty> echoed = new ArrayList<>();
        if (properties != null) {
            for (UserProperty property : properties.getUserProperties()) {
                if (property.getKey().equals("reqSequence")) echoed.add(0, property);
                if (property.getKey().equals("reqClientId")) echoed.add(property);
            }
        }
        return echoed.size() == 2 ? echoed : own();
    }

    void publish(String topic, Object payload, List<UserProperty> userProperties, boolean retained) {
        try {
            MqttMessage message = new MqttMessage(payload.toString().getBytes(StandardCharsets.UTF_8));
            message.setQos(0);
            message.setRetained(retained);
            MqttProperties properties = new MqttProperties();
            properties.setContentType("application/json");
            properties.setPayloadFormat(true);
            properties.setUserProperties(userProperties);
            message.setProperties(properties);
            client.publish(topic, message);
            log("-> " + topic + " " + payload);
        } catch (MqttException e) {
            log("publish " + topic + ": " + e);
        }
    }

    private <T> T onWorker(Callable<T> task) throws Exception {
        return worker.submit(task).get(5, TimeUnit.SECONDS);
    }

    interface Step {
        void run() throws Exception;
    }

    static void quietly(Step step) {
        try {
            step.run();
        } catch (Exception e) {
            log("task " + e);
        }
    }

    static void log(String line) {
        System.out.println("[matter-bridged] " + line);
    }
}
