// Stand-in for "cube", the bridge program that owns the panel's Zigbee radio and talks MQTT 5 to the panel on 127.0.0.1:1884.
package cube;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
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
 * Stands for "cube", the bridge program that owns the panel's Zigbee radio and speaks MQTT 5 to the
 * panel over the local broker. It answers the function requests on
 * cube-connector/core/v1/proxy/request (namespace cube-adapter-zigbee here, cube-adapter-ha and the
 * cube-connector-ha topics in HaBridge), the device topics zigbee/device/&lt;mac&gt;/update|configure|read/...
 * and .../delete, zigbee/system/tz-update, and emits the events the panel handles, all from its
 * DeviceTable. A reply echoes the request's reqSequence / reqClientId user properties and correlation
 * data; what it sends on its own carries its own sequence and the client id cube-connector-cube.
 * Run: start()/stop(), or main(brokerUri [tableFile]).
 */
public final class CubeBridge {

    static final String CLIENT_ID = "cube-connector-cube";
    static final String REQUEST = "cube-connector/core/v1/proxy/request";
    static final String RESPONSE = "cube-connector/core/v1/proxy/response";
    static final String EVENT = "cube-connector/core/v1/proxy/event/";
    static final String ZIGBEE = "cube-adapter-zigbee";
    static final String AVAILABILITY = "cube-app/system/availability";
    static final String DEVICE = "zigbee/device/";
    static final String TZ_UPDATE = "zigbee/system/tz-update";
    static final String MODEL_MAPPING = "bridge/system/galrenex/zigbee-model-mapping";

    /** The user properties and correlation data a reply carries back. */
    static final class Reply {
        final List<UserProperty> properties;
        final byte[] correlation;

        Reply(List<UserProperty> properties, byte[] correlation) {
            this.properties = properties;
            this.correlation = correlation;
        }
    }

    /** A refused request: answered with this code and message. */
    static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final String brokerUri;
    final DeviceTable table;
    final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());
    private final HaBridge ha;
    private final List<ScheduledFuture<?>> permitJoin = new ArrayList<>();
    private ScheduledFuture<?> gatewayPairing;
    private MqttAsyncClient client;

    public CubeBridge(String brokerUri, String tableJson) throws JSONException {
        this.brokerUri = brokerUri;
        this.table = new DeviceTable(tableJson);
        this.ha = new HaBridge(this);
    }

    public static void main(String[] args) throws Exception {
        String uri = args.length > 0 ? args[0] : "tcp://127.0.0.1:1884";
        String json = args.length > 1 ? Files.readString(Path.of(args[1])) : null;
        CubeBridge bridge = new CubeBridge(uri, json);
        Runtime.getRuntime().addShutdownHook(new Thread(bridge::stop));
        bridge.start();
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
                worker.execute(CubeBridge.this::online);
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
        ha.stop();
        worker.shutdownNow();
    }

    /** A device reports a new state of one capability ("temperature", "toggle/1", ...). */
    public void report(String mac, String stateKey, String json) {
        worker.execute(() -> {
            try {
                JSONObject device = table.pairedDevice(mac);
                if (device == null) return;
                JSONObject state = device.getJSONObject("state");
                if (!state.has(stateKey)) state.put(stateKey, new JSONObject());
                DeviceTable.merge(state.getJSONObject(stateKey), new JSONObject(json));
                publish(DEVICE + mac + "/updated/" + stateKey, state.getJSONObject(stateKey), own(), false);
            } catch (Exception e) {
                log("report " + e);
            }
        });
    }

    /** A device goes off or on line. */
    public void setOnline(String mac, boolean online) {
        worker.execute(() -> {
            try {
                JSONObject device = table.pairedDevice(mac);
                if (device == null) return;
                device.put("online", online);
                publish(DEVICE + mac + "/availability", new JSONObject().put("online", online), own(), false);
            } catch (Exception e) {
                log("setOnline " + e);
            }
        });
    }

    private void online() {
        try {
            String[] topics = {REQUEST, TZ_UPDATE, MODEL_MAPPING, DEVICE + "+/update/#", DEVICE + "+/configure/#",
                DEVICE + "+/read/#", DEVICE + "+/delete", HaBridge.BROKER_CONFIG, HaBridge.DEVICE_LIST_READ,
                HaBridge.SYNC, HaBridge.BROKER_DELETE};
            MqttSubscription[] subscriptions = new MqttSubscription[topics.length];
            for (int i = 0; i < topics.length; i++) subscriptions[i] = new MqttSubscription(topics[i], 0);
            client.subscribe(subscriptions, null, null, new MqttProperties()).waitForCompletion(5000);
            publish(AVAILABILITY, new JSONObject().put("online", true), own(), true);
            event(ZIGBEE, "onZigbeeNetworkRoleInformation", new JSONObject().put("role", table.network().getString("role")));
            JSONArray paired = table.paired();
            for (int i = 0; i < paired.length(); i++) announce(paired.getJSONObject(i));
        } catch (Exception e) {
            log("online " + e);
        }
    }

    private void dispatch(String topic, MqttMessage message) {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        MqttProperties properties = message.getProperties();
        Reply reply = new Reply(echo(properties), properties == null ? null : properties.getCorrelationData());
        try {
            if (topic.equals(REQUEST)) {
                JSONObject body = new JSONObject(payload);
                String namespace = body.optString("namespace");
                JSONObject params = body.optJSONObject("params");
                if (params == null) params = new JSONObject();
                String function = body.optString("function");
                Object data;
                try {
                    if (namespace.equals(ZIGBEE)) {
                        data = zigbeeFunction(function, params);
                    } else if (namespace.equals(HaBridge.ADAPTER)) {
                        data = ha.function(function, params);
                    } else {
                        return;
                    }
                    respond(body.optString("id"), 0, data, "success", reply);
                } catch (Refusal refusal) {
                    respond(body.optString("id"), refusal.code, null, refusal.getMessage(), reply);
                }
            } else if (topic.startsWith(DEVICE)) {
                deviceTopic(topic, payload, reply);
            } else if (topic.equals(TZ_UPDATE)) {
                JSONObject tz = new JSONObject(payload);
                table.network().put("TZ", tz.opt("TZ"));
                publish(TZ_UPDATE + "-result", new JSONObject().put("received", true), reply, false);
            } else if (topic.equals(MODEL_MAPPING)) {
                applyModelMapping(new JSONObject(payload).optString("modelMappingFilePath"));
            } else {
                ha.topic(topic, payload, reply);
            }
        } catch (Exception e) {
            log("dispatch " + topic + ": " + e);
        }
    }

    // ---------------------------------------------------------------- cube-adapter-zigbee functions

    private Object zigbeeFunction(String function, JSONObject params) throws Exception {
        JSONObject network = table.network();
        switch (function) {
            case "discoverDevice":
                if (!network.getString("role").equals("Coordinator")) throw new Refusal(400, "not a coordinator");
                setPermitJoin(params.optBoolean("permitJoin"));
                return null;
            case "transmitPowerUpdate":
                network.put("transmitPower", params.optBoolean("transmitPower") ? 20 : 9);
                event(ZIGBEE, "onZigbeeTransmitPowerUpdated", new JSONObject().put("transmitPower", network.getInt("transmitPower")));
                return null;
            case "handleSetTimeZone":
                network.put("timeZone", params.optString("timeZone")).put("tzOffset", params.optInt("offset"));
                return null;
            case "handleBridgeResetAndDeviceLeaveNetwork":
                JSONObject remove = params.optJSONObject("removeDevices");
                if (remove != null && remove.optBoolean("enable")) leaveAll();
                if (params.optBoolean("coordinatorLeave")) {
                    network.put("panID", String.format("0x%04X", (int) (Math.random() * 0xFFFE) + 1));
                    network.remove("pairedGateway");
                }
                return null;
            case "scanZigbeeChannelRssi":
                return network.getJSONObject("channelEnergy");
            case "updateZigbeeChannel":
                int channel = params.optInt("channel");
                if (channel < 11 || channel > 26) throw new Refusal(400, "invalid channel " + channel);
                network.put("channel", channel);
                return null;
            case "getZigbeeNetworkParams":
                return new JSONObject().put("channel", network.getInt("channel")).put("panID", network.getString("panID"))
                    .put("extendedPanID", network.getString("extendedPanID")).put("transmitPower", network.getInt("transmitPower"));
            case "switchNetworkRole":
                String role = params.optString("role");
                if (!role.equals("Coordinator") && !role.equals("Repeater")) throw new Refusal(400, "unknown role " + role);
                if (!role.equals(network.getString("role"))) {
                    if (!permitJoin.isEmpty()) setPermitJoin(false);
                    leaveAll();
                    network.put("role", role);
                    network.remove("pairedGateway");
                }
                event(ZIGBEE, "onZigbeeNetworkRoleInformation", new JSONObject().put("role", role));
                return null;
            case "pairAndJoinNetwork":
                if (!network.getString("role").equals("Repeater")) throw new Refusal(400, "not a repeater");
                pairGateway(params.optBoolean("pair"));
                return null;
            case "unpairAndLeaveNetwork":
                network.remove("pairedGateway");
                event(ZIGBEE, "onZigbeeSystemUnPaired", new JSONObject());
                return null;
            case "handleCheckZigbeeDeviceOta":
                String mac = params.optString("deviceId");
                worker.execute(() -> quietly(() -> event(ZIGBEE, "onZigbeeOtaCheckResult", otaCheck(mac))));
                return null;
            case "handleCheckZigbeeAllDeviceOta":
                JSONArray paired = table.paired();
                for (int i = 0; i < paired.length(); i++) {
                    JSONObject state = otaState(paired.getJSONObject(i));
                    worker.execute(() -> quietly(() -> event(ZIGBEE, "onZigbeeOtaCheckState", state)));
                }
                return null;
            case "handleZigbeeDeviceUpgrade":
                upgrade(params.optString("deviceId"));
                return null;
            case "getZigbeeOtaInfo":
                JSONArray infos = new JSONArray();
                JSONArray devices = table.paired();
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject device = devices.getJSONObject(i);
                    infos.put(otaState(device).put("upgradeInfo", device.opt("upgrade")));
                }
                return infos;
            default:
                throw new Refusal(404, "unknown function " + function);
        }
    }

    private void setPermitJoin(boolean open) throws JSONException {
        for (ScheduledFuture<?> pending : permitJoin) pending.cancel(false);
        permitJoin.clear();
        if (!open) {
            event(ZIGBEE, "onZigbeePermitJoinEvent", new JSONObject().put("discovering", false));
            return;
        }
        int time = table.network().getInt("permitJoinTime");
        event(ZIGBEE, "onZigbeePermitJoinEvent", new JSONObject().put("discovering", true).put("time", time));
        JSONArray joinable = table.joinable();
        for (int i = 0; i < joinable.length(); i++) {
            String mac = DeviceTable.mac(joinable.getJSONObject(i));
            permitJoin.add(worker.schedule(() -> quietly(() -> join(mac)), i + 1L, TimeUnit.SECONDS));
        }
        permitJoin.add(worker.schedule(() -> quietly(() -> setPermitJoin(false)), time, TimeUnit.SECONDS));
    }

    private void join(String mac) throws JSONException {
        JSONObject device = table.move(mac, table.joinable(), table.paired());
        if (device == null) return;
        event(ZIGBEE, "onDeviceDiscovered", new JSONObject().put("traceId", UUID.randomUUID().toString())
            .put("deviceId", mac).put("information", device.getJSONObject("information")));
        announce(device);
        JSONObject state = device.getJSONObject("state");
        for (String key : state.keySet()) {
            publish(DEVICE + mac + "/updated/" + key, state.getJSONObject(key), own(), false);
        }
    }

    /** Publishes a paired device's information and availability. */
    private void announce(JSONObject device) throws JSONException {
        String mac = DeviceTable.mac(device);
        publish(DEVICE + mac + "/information", device.getJSONObject("information"), own(), false);
        publish(DEVICE + mac + "/availability", new JSONObject().put("online", device.optBoolean("online")), own(), false);
    }

    /** A device leaves the network; with a reply the deleted message answers a delete request. */
    private void leave(String mac, Reply reply) throws JSONException {
        table.move(mac, table.paired(), table.joinable());
        publish(DEVICE + mac + "/deleted", new JSONObject().put("deleted", mac), reply != null ? reply : own(), false);
    }

    private void leaveAll() throws JSONException {
        JSONArray paired = table.paired();
        List<String> macs = new ArrayList<>();
        for (int i = 0; i < paired.length(); i++) macs.add(DeviceTable.mac(paired.getJSONObject(i)));
        for (String mac : macs) leave(mac, null);
    }

    private void pairGateway(boolean pair) throws JSONException {
        if (gatewayPairing != null) gatewayPairing.cancel(false);
        JSONObject network = table.network();
        int countdown = network.getInt("permitJoinTime");
        event(ZIGBEE, "onZigbeeSystemPairing", new JSONObject().put("pairing", pair).put("countdown", pair ? countdown : 0));
        if (!pair) return;
        JSONArray gateways = network.getJSONArray("gatewaysInRange");
        if (gateways.length() == 0) {
            gatewayPairing = worker.schedule(() -> quietly(() -> pairGateway(false)), countdown, TimeUnit.SECONDS);
            return;
        }
        JSONObject gateway = gateways.getJSONObject(0);
        gatewayPairing = worker.schedule(() -> quietly(() -> {
            network.put("pairedGateway", gateway);
            event(ZIGBEE, "onZigbeeSystemPaired", new JSONObject(gateway.toString()));
            event(ZIGBEE, "onZigbeeSystemPairing", new JSONObject().put("pairing", false).put("countdown", 0));
        }), 2, TimeUnit.SECONDS);
    }

    /** Reads the model mapping file the panel wrote and gives matching devices their galrenexModel. */
    private void applyModelMapping(String path) throws Exception {
        if (path.isEmpty() || !Files.isReadable(Path.of(path))) return;
        JSONObject file = new JSONObject(Files.readString(Path.of(path)));
        JSONObject mapping = file.has("mapping") ? file.getJSONObject("mapping") : file.getJSONObject("data");
        for (JSONArray list : new JSONArray[] {table.paired(), table.joinable()}) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject device = list.getJSONObject(i);
                JSONObject information = device.getJSONObject("information");
                JSONObject model = mapping.optJSONObject(information.getString("model"));
                if (model == null || model.optString("model").equals(information.optString("galrenexModel"))) continue;
                information.put("galrenexModel", model.getString("model"));
                if (list == table.paired()) announce(device);
            }
        }
    }

    // ---------------------------------------------------------------- sub-device OTA

    private JSONObject otaState(JSONObject device) throws JSONException {
        String current = device.getJSONObject("information").getString("firmwareVersion");
        String image = device.optString("otaImage", "");
        boolean available = !image.isEmpty() && newer(image, current);
        return new JSONObject().put("deviceId", DeviceTable.mac(device)).put("available", available)
            .put("otaFileVersion", available ? image : current).put("currentFileVersion", current);
    }

    private JSONObject otaCheck(String mac) throws JSONException {
        JSONObject device = table.pairedDevice(mac);
        if (device == null || !device.optBoolean("online")) {
            return new JSONObject().put("deviceId", mac).put("isSuccess", false).put("reason", "Device Unreachable");
        }
        return otaState(device).put("isSuccess", true);
    }

    private void upgrade(String mac) throws JSONException {
        JSONObject device = table.pairedDevice(mac);
        String reason = null;
        if (device == null || !device.optBoolean("online")) {
            reason = "Device Unreachable";
        } else if (!otaState(device).getBoolean("available")) {
            reason = "Device No Available Updates";
        } else if (device.has("upgrade")) {
            reason = "Exceeding OTA limit";
        }
        if (reason != null) {
            String why = reason;
            worker.execute(() -> quietly(() -> event(ZIGBEE, "onZigbeeDeviceOtaUpgradeState",
                new JSONObject().put("deviceId", mac).put("otaStatus", "exception").put("reason", why))));
            return;
        }
        String image = device.getString("otaImage");
        String[] steps = {"wait", "start", "upgrading", "upgrading", "upgrading", "upgrading", "finish"};
        for (int i = 0; i < steps.length; i++) {
            String status = steps[i];
            int percentage = Math.max(0, Math.min(100, (i - 2) * 25 + 25));
            worker.schedule(() -> quietly(() -> {
                JSONObject state = new JSONObject().put("deviceId", mac).put("otaStatus", status).put("otaFileVersion", image);
                if (status.equals("finish")) {
                    device.remove("upgrade");
                    device.getJSONObject("information").put("firmwareVersion", image);
                    state.put("firmwareVersion", image);
                    announce(device);
                } else {
                    JSONObject upgrade = new JSONObject().put("otaStatus", status).put("percentage", percentage)
                        .put("remaining", (100 - percentage) / 25);
                    device.put("upgrade", upgrade);
                    DeviceTable.merge(state, upgrade);
                }
                event(ZIGBEE, "onZigbeeDeviceOtaUpgradeState", state);
            }), i, TimeUnit.SECONDS);
        }
        device.put("upgrade", new JSONObject().put("otaStatus", "wait").put("percentage", 0).put("remaining", 4));
    }

    static boolean newer(String candidate, String current) {
        String[] a = candidate.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- device topics

    private void deviceTopic(String topic, String payload, Reply reply) throws JSONException {
        String[] parts = topic.split("/", 5);
        if (parts.length < 4) return;
        String mac = parts[2];
        String verb = parts[3];
        String key = parts.length > 4 ? parts[4] : "";
        if (verb.equals("delete")) {
            leave(mac, reply);
            return;
        }
        String resultTopic = DEVICE + mac + "/" + verb + "-result" + (key.isEmpty() ? "" : "/" + key);
        JSONObject device = table.pairedDevice(mac);
        if (device == null || !device.optBoolean("online")) {
            publish(resultTopic, new JSONObject().put("received", false).put("reason", "Device Unreachable"), reply, false);
            return;
        }
        JSONObject request = payload.isEmpty() ? new JSONObject() : new JSONObject(payload);
        JSONObject state = device.getJSONObject("state");
        if (!device.has("config")) device.put("config", new JSONObject());
        JSONObject config = device.getJSONObject("config");
        switch (verb) {
            case "update":
                List<String> changed = new ArrayList<>();
                changed.add(key);
                if (key.equals("power") && DeviceTable.hasCapability(device, "toggle")) {
                    for (String stateKey : state.keySet()) {
                        if (stateKey.startsWith("toggle/")) changed.add(stateKey);
                    }
                }
                for (String stateKey : changed) {
                    if (!state.has(stateKey)) state.put(stateKey, new JSONObject());
                    if (stateKey.equals(key)) {
                        DeviceTable.merge(state.getJSONObject(stateKey), request);
                    } else {
                        state.getJSONObject(stateKey).put("toggleState", request.optString("powerState"));
                    }
                }
                publish(resultTopic, new JSONObject().put("received", true).put("reason", ""), reply, false);
                for (String stateKey : changed) {
                    publish(DEVICE + mac + "/updated/" + stateKey, state.getJSONObject(stateKey), own(), false);
                }
                break;
            case "configure":
                if (!config.has(key)) config.put(key, new JSONObject());
                DeviceTable.merge(config.getJSONObject(key), request);
                publish(resultTopic, new JSONObject().put("received", true).put("reason", ""), reply, false);
                break;
            case "read":
                JSONObject result = new JSONObject().put("received", true);
                if (state.has(key)) DeviceTable.merge(result, state.getJSONObject(key));
                if (config.has(key)) DeviceTable.merge(result, config.getJSONObject(key));
                publish(resultTopic, result, reply, false);
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- MQTT

    void respond(String id, int code, Object data, String message, Reply reply) throws JSONException {
        JSONObject body = new JSONObject().put("id", id).put("code", code)
            .put("data", data == null ? JSONObject.NULL : data).put("message", message);
        publish(RESPONSE, body, reply, false);
    }

    void event(String namespace, String event, JSONObject payload) throws JSONException {
        JSONObject body = new JSONObject().put("id", UUID.randomUUID().toString()).put("namespace", namespace)
            .put("event", event).put("payload", payload);
        publish(EVENT + namespace + "/" + event, body, own(), false);
    }

    Reply own() {
        List<UserProperty> properties = new ArrayList<>();
        properties.add(new UserProperty("reqSequence", Long.toString(sequence.incrementAndGet())));
        properties.add(new UserProperty("reqClientId", CLIENT_ID));
        return new Reply(properties, null);
    }

    private List<UserProperty> echo(MqttProperties properties) {
        List<UserProperty> echoed = new ArrayList<>();
        if (properties != null) {
            for (UserProperty property : properties.getUserProperties()) {
                if (property.getKey().equals("reqSequence") || property.getKey().equals("reqClientId")) echoed.add(property);
            }
        }
        return echoed.size() == 2 ? echoed : own().properties;
    }

    void publish(String topic, Object payload, Reply reply, boolean retained) {
        try {
            MqttMessage message = new MqttMessage(payload.toString().getBytes(StandardCharsets.UTF_8));
            message.setQos(0);
            message.setRetained(retained);
            MqttProperties properties = new MqttProperties();
            properties.setContentType("application/json");
            properties.setPayloadFormat(true);
            properties.setUserProperties(reply.properties);
            if (reply.correlation != null) properties.setCorrelationData(reply.correlation);
            message.setProperties(properties);
            client.publish(topic, message);
            log("-> " + topic + " " + payload);
        } catch (MqttException e) {
            log("publish " + topic + ": " + e);
        }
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
        System.out.println("[cube] " + line);
    }
}
