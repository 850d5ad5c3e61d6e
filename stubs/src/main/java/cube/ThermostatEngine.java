// Stand-in for the thermostat engine plugin (cube-thermostat) that runs beside the panel on the local MQTT broker.
package cube;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttAsyncClient;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;
import org.eclipse.paho.mqttv5.common.packet.UserProperty;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands for the thermostat engine: it announces itself on cube-thermostat/availability, acknowledges
 * every config the panel publishes (global, system, room) on the topic's -result with the request's
 * user properties, keeps each room's config (mode, target, hysteresis) and the state the panel
 * publishes (temperatureC), and asks for heat per room: switch_on below target - hysteresis,
 * switch_off above target + hysteresis, on cube-thermostat/&lt;system&gt;/room/&lt;room&gt;/action.
 * The action results the panel sends back are kept in {@link #actionResults}.
 * A room's boost ends at its endAtMs: the engine then publishes its own room config update (mode and the
 * boost, no request properties) on the room's config topic, as the engine reports a boost run out.
 * Run: start()/stop(), or main(brokerUri).
 */
public final class ThermostatEngine {

    static final String ROOT = "cube-thermostat/";
    static final String CLIENT_ID = "cube-thermostat";

    private final String brokerUri;
    private final Map<String, JSONObject> roomConfigs = new HashMap<>();
    private final Map<String, Double> temperatures = new HashMap<>();
    private final Map<String, String> lastCommand = new HashMap<>();
    /** traceId of each action sent to its result (success) from the panel. */
    public final Map<String, Boolean> actionResults = new java.util.concurrent.ConcurrentHashMap<>();
    /** Every config acknowledged, by topic. */
    public final Map<String, JSONObject> configs = new java.util.concurrent.ConcurrentHashMap<>();
    /** endAtMs of the boost end scheduled per room. */
    private final Map<String, Long> boostEnds = new HashMap<>();
    private ScheduledExecutorService timer;
    private MqttAsyncClient client;

    public ThermostatEngine(String brokerUri) {
        this.brokerUri = brokerUri;
    }

    public static void main(String[] args) throws Exception {
        ThermostatEngine engine = new ThermostatEngine(args.length > 0 ? args[0] : "tcp://127.0.0.1:1884");
        Runtime.getRuntime().addShutdownHook(new Thread(engine::stop));
        engine.start();
        Thread.currentThread().join();
    }

    public void start() throws MqttException {
        timer = Executors.newSingleThreadScheduledExecutor();
        client = new MqttAsyncClient(brokerUri, CLIENT_ID, new MemoryPersistence());
        MqttConnectionOptions options = new MqttConnectionOptions();
        options.setCleanStart(true);
        options.setAutomaticReconnect(true);
        MqttMessage will = new MqttMessage("{\"state\":\"offline\"}".getBytes(StandardCharsets.UTF_8));
        will.setRetained(true);
        options.setWill(ROOT + "availability", will);
        client.setCallback(new MqttCallback() {
            @Override
            public void messageArrived(String topic, MqttMessage message) {
                synchronized (ThermostatEngine.this) {
                    try {
                        dispatch(topic, message);
                    } catch (Exception e) {
                        System.err.println("[cube-thermostat] " + topic + ": " + e);
                    }
                }
            }

            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                try {
                    client.subscribe(new String[] {ROOT + "config", ROOT + "+/config", ROOT + "+/room/+/config",
                        ROOT + "+/room/+/state", ROOT + "+/room/+/action-result", ROOT + "+/action-result"},
                        new int[] {1, 1, 1, 1, 1, 1});
                    publish(ROOT + "availability", new JSONObject().put("state", "online").toString(), null, true);
                } catch (Exception e) {
                    System.err.println("[cube-thermostat] online: " + e);
                }
            }

            @Override
            public void disconnected(MqttDisconnectResponse response) {
            }

            @Override
            public void mqttErrorOccurred(MqttException exception) {
            }

            @Override
            public void deliveryComplete(IMqttToken token) {
            }

            @Override
            public void authPacketArrived(int reasonCode, MqttProperties properties) {
            }
        });
        client.connect(options).waitForCompletion(5000);
    }

    public void stop() {
        if (timer != null) timer.shutdownNow();
        try {
            if (client != null && client.isConnected()) {
                publish(ROOT + "availability", "{\"state\":\"offline\"}", null, true);
                client.disconnect().waitForCompletion(2000);
            }
            if (client != null) client.close();
        } catch (MqttException ignored) {
        }
    }

    private void dispatch(String topic, MqttMessage message) throws Exception {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        if (payload.isEmpty()) {
            if (topic.endsWith("/config") && topic.contains("/room/")) roomConfigs.remove(room(topic));
            return;
        }
        JSONObject body = new JSONObject(payload);
        if (topic.endsWith("/config")) {
            List<UserProperty> reply = message.getProperties() == null ? null : message.getProperties().getUserProperties();
            // The engine's own room config updates (no request properties) are not answered.
            if (reply == null || reply.stream().noneMatch(p -> p.getKey().equals("reqSequence"))) return;
            configs.put(topic, body);
            if (topic.contains("/room/")) {
                roomConfigs.put(room(topic), body);
                scheduleBoostEnd(room(topic), body.optJSONObject("boost"));
                decide(room(topic));
            }
            publish(topic + "-result", new JSONObject().put("traceId", body.optString("traceId")).put("success", true).toString(),
                reply, false);
        } else if (topic.endsWith("/state") && topic.contains("/room/")) {
            if (body.has("temperatureC")) temperatures.put(room(topic), body.getDouble("temperatureC"));
            decide(room(topic));
        } else if (topic.endsWith("/action-result")) {
            actionResults.put(body.optString("traceId"), "success".equals(body.optString("result")));
        }
    }

    /** system/room key of a room topic. */
    private static String room(String topic) {
        String[] parts = topic.split("/");
        return parts[1] + "/" + parts[3];
    }

    private void scheduleBoostEnd(String room, JSONObject boost) {
        if (boost == null || boost.optBoolean("cancel") || boost.optLong("endAtMs") <= 0) return;
        long endAtMs = boost.optLong("endAtMs");
        if (Long.valueOf(endAtMs).equals(boostEnds.put(room, endAtMs))) return;
        // A little after the end, so the panel's clock has passed it too.
        timer.schedule(() -> endBoost(room, endAtMs), Math.max(0, endAtMs - System.currentTimeMillis()) + 100, TimeUnit.MILLISECONDS);
    }

    /** Reports the room's boost over, unless it was cancelled, replaced or the room deleted meanwhile. */
    private synchronized void endBoost(String room, long endAtMs) {
        JSONObject config = roomConfigs.get(room);
        JSONObject boost = config == null ? null : config.optJSONObject("boost");
        if (boost == null || boost.optBoolean("cancel") || boost.optLong("endAtMs") != endAtMs) return;
        try {
            String[] ids = room.split("/");
            publish(ROOT + ids[0] + "/room/" + ids[1] + "/config", new JSONObject().put("traceId", UUID.randomUUID().toString())
                .put("timestamp", System.currentTimeMillis()).put("mode", config.opt("mode"))
                .put("boost", new JSONObject().put("targetTempC", boost.opt("targetTempC")).put("endAtMs", endAtMs).put("cancel", false))
                .toString(), null, false);
            decide(room);
        } catch (Exception e) {
            System.err.println("[cube-thermostat] boost end " + room + ": " + e);
        }
    }

    private void decide(String room) throws JSONException, MqttException {
        JSONObject config = roomConfigs.get(room);
        Double temperature = temperatures.get(room);
        if (config == null || temperature == null || !config.has("targetTempC")) return;
        double target = config.getDouble("targetTempC");
        JSONObject boost = config.optJSONObject("boost");
        if (boost != null && !boost.optBoolean("cancel") && boost.optLong("endAtMs") > System.currentTimeMillis()
            && boost.has("targetTempC") && !boost.isNull("targetTempC")) {
            target = boost.getDouble("targetTempC");
        }
        if ("off".equalsIgnoreCase(config.optString("mode"))) target = Double.NEGATIVE_INFINITY;
        JSONObject hysteresis = config.optJSONObject("tempHysteresis");
        double band = hysteresis == null ? 0.5 : hysteresis.optDouble("tempHysteresisC", 0.5);
        String command = temperature < target - band ? "switch_on" : temperature > target + band ? "switch_off" : null;
        if (command == null || command.equals(lastCommand.get(room))) return;
        lastCommand.put(room, command);
        String[] ids = room.split("/");
        publish(ROOT + ids[0] + "/room/" + ids[1] + "/action", new JSONObject().put("traceId", UUID.randomUUID().toString())
            .put("command", command).put("timestamp", System.currentTimeMillis()).toString(), null, false);
    }

    private void publish(String topic, String payload, List<UserProperty> properties, boolean retained) throws MqttException {
        MqttMessage message = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
        message.setQos(0);
        message.setRetained(retained);
        if (properties != null) {
            MqttProperties mqttProperties = new MqttProperties();
            mqttProperties.setUserProperties(properties);
            message.setProperties(mqttProperties);
        }
        client.publish(topic, message);
    }
}
