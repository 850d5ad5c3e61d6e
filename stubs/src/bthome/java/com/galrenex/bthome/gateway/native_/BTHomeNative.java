// Stand-in for the native side of com.galrenex.bthome.gateway.native_.BTHomeNative: the BTHome v2
// gateway libraries (bthome_jni over bthome, with cJSON and libmosquitto) that run in the panel's
// process. None of them loads on this JVM, so module bthome compiles this class into its tests in the
// binding's place (same name, the members the code calls). It does the gateway's work: it reads the
// BTHome v2 service data (UUID 0xFCD2) of the adverts handed to it, decrypts encrypted ones (AES-CCM)
// with the key the user binds, and talks to the app over the panel's broker on the bthome/* topics.
package com.galrenex.bthome.gateway.native_;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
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

public final class BTHomeNative {
    public static final BTHomeNative INSTANCE = new BTHomeNative();

    private static final String BROKER = "tcp://127.0.0.1:1884";
    private static final String CLIENT_ID = "bthome_gateway";
    private static final int DISCOVER_COUNTDOWN = 180;
    /** Byte length of each BTHome v2 object's value, by object id (-1: not a known object). */
    private static final int[] LENGTHS = new int[0x100];
    /** The capability an object id reports (battery, temperature, ...). */
    private static final Map<Integer, String> CAPABILITIES = new HashMap<>();

    static {
        Arrays.fill(LENGTHS, -1);
        int[][] sizes = {
            {1, 0x00, 0x01, 0x09, 0x0F, 0x10, 0x11, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1A, 0x1B, 0x1C, 0x1D,
                0x1E, 0x1F, 0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2A, 0x2B, 0x2C,
                0x2D, 0x2E, 0x2F, 0x3A, 0x46, 0x57, 0x58, 0x59, 0x60},
            {2, 0x02, 0x03, 0x06, 0x07, 0x08, 0x0C, 0x0D, 0x0E, 0x12, 0x13, 0x14, 0x3C, 0x3D, 0x3F, 0x40,
                0x41, 0x43, 0x44, 0x45, 0x47, 0x48, 0x49, 0x4A, 0x51, 0x52, 0x56, 0x5A, 0x5D, 0x5E, 0x5F, 0xF0},
            {3, 0x04, 0x05, 0x0A, 0x0B, 0x42, 0x4B, 0xF2},
            {4, 0x3E, 0x4C, 0x4D, 0x4E, 0x4F, 0x50, 0x55, 0x5B, 0x5C, 0xF1},
        };
        for (int[] row : sizes) {
            for (int i = 1; i < row.length; i++) LENGTHS[row[i]] = row[0];
        }
        CAPABILITIES.put(0x01, "battery");
        for (int id : new int[] {0x02, 0x45, 0x57, 0x58}) CAPABILITIES.put(id, "temperature");
        for (int id : new int[] {0x03, 0x2E}) CAPABILITIES.put(id, "humidity");
        CAPABILITIES.put(0x05, "illumination");
        for (int id : new int[] {0x0C, 0x4A}) CAPABILITIES.put(id, "voltage");
        for (int id : new int[] {0x11, 0x1A, 0x2D}) CAPABILITIES.put(id, "contact");
        for (int id : new int[] {0x21, 0x23}) CAPABILITIES.put(id, "motion");
    }

    /** What the gateway knows of one BTHome device, keyed by its MAC without colons. */
    private static final class Device {
        final String id;
        final byte[] mac;
        String name;
        boolean encrypted;
        byte[] serviceData;
        byte[] key;
        boolean bound;
        String announced;
        final long createdAt = System.currentTimeMillis();

        Device(String id, byte[] mac) {
            this.id = id;
            this.mac = mac;
        }
    }

    private final Map<String, Device> devices = new HashMap<>();
    private boolean discovering;
    private MqttAsyncClient client;

    private BTHomeNative() {}

    /** Called on each connect of the app's client: the gateway connects to the broker once. */
    public synchronized void bthome_init() {
        if (client != null) return;
        try {
            client = new MqttAsyncClient(BROKER, CLIENT_ID, new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    request(topic, message);
                }

                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    try {
                        client.subscribe(new MqttSubscription[] {new MqttSubscription("bthome/system/discover", 0),
                            new MqttSubscription("bthome/device/+/bindkey", 0), new MqttSubscription("bthome/device/+/delete", 0)},
                            null, null, new MqttProperties());
                        publish("bthome/system/availability", new JSONObject().put("online", true), null);
                    } catch (MqttException | JSONException e) {
                        System.err.println("BTHomeNative subscribe: " + e);
                    }
                }

                @Override
                public void disconnected(MqttDisconnectResponse response) {}

                @Override
                public void mqttErrorOccurred(MqttException exception) {}

                @Override
                public void deliveryComplete(IMqttToken token) {}

                @Override
                public void authPacketArrived(int reasonCode, MqttProperties properties) {}
            });
            MqttConnectionOptions options = new MqttConnectionOptions();
            options.setCleanStart(true);
            options.setAutomaticReconnect(true);
            client.connect(options);
        } catch (MqttException e) {
            System.err.println("BTHomeNative connect: " + e);
            client = null;
        }
    }

    /** A raw advert (AD structures as hex) from bdaddr; 0 when it carried BTHome v2 data. */
    public synchronized int handle_bthome_adv_data_raw(String hexStr, String bdaddr) {
        byte[] adv = fromHex(hexStr);
        byte[] data = serviceData(adv);
        if (data == null || data.length < 1 || (data[0] >> 5 & 0x07) != 2) return -1;
        Device device = device(bdaddr);
        String name = localName(adv);
        if (name != null) device.name = name;
        device.encrypted = (data[0] & 0x01) != 0;
        device.serviceData = data;
        announce(device);
        return 0;
    }

    /** A name advert of a device already seen with BTHome data. */
    public synchronized int bthome_name_data_adv(String bdaddr, byte[] payload, int payloadLen) {
        String name = localName(Arrays.copyOf(payload, payloadLen));
        if (name == null) return -1;
        Device device = device(bdaddr);
        device.name = name;
        if (device.serviceData != null) announce(device);
        return 0;
    }

    private Device device(String bdaddr) {
        String id = bdaddr.replace(":", "").toUpperCase();
        Device device = devices.get(id);
        if (device == null) {
            device = new Device(id, fromHex(id));
            devices.put(id, device);
        }
        return device;
    }

    /** Bound devices report their information, others are listed as discovered while discovery runs; each only when it changed. */
    private void announce(Device device) {
        if (!device.bound && !discovering) return;
        JSONObject information = information(device);
        if (information == null || information.toString().equals(device.announced)) return;
        device.announced = information.toString();
        publish(device.bound ? "bthome/device/" + device.id + "/information" : "bthome/system/discovered", information, null);
    }

    /** The device information the app stores; null for a bound device whose advert does not decrypt with its key. */
    private JSONObject information(Device device) {
        List<Integer> objects = objects(device, device.key);
        if (objects == null && device.bound) return null;
        try {
            Set<String> names = new LinkedHashSet<>();
            if (objects != null) {
                for (int id : objects) {
                    String capability = CAPABILITIES.get(id);
                    if (capability != null) names.add(capability);
                }
            }
            JSONArray capabilities = new JSONArray();
            for (String capability : names) {
                capabilities.put(new JSONObject().put("capability", capability).put("permission", "0100"));
            }
            return new JSONObject()
                .put("serialNumber", device.id)
                .put("friendlyName", device.name == null ? "BTHome" : device.name)
                .put("manufacturer", "BTHome")
                .put("type", "bthome")
                .put("firmwareVersion", "BTHome-v2")
                .put("displayCategory", "bthome")
                .put("linkLayerType", device.encrypted ? "Ble-BTHome-Enc" : "Ble-BTHome")
                .put("createAt", String.valueOf(device.createdAt))
                .put("capabilities", capabilities);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The object ids of the device's last advert, in order; null when it cannot be read (encrypted without the right key). */
    private static List<Integer> objects(Device device, byte[] key) {
        byte[] data = device.serviceData;
        byte[] plain;
        if (device.encrypted) {
            if (key == null || data.length < 1 + 8) return null;
            plain = decrypt(key, device.mac, data);
            if (plain == null) return null;
        } else {
            plain = Arrays.copyOfRange(data, 1, data.length);
        }
        List<Integer> ids = new ArrayList<>();
        int i = 0;
        while (i < plain.length) {
            int id = plain[i] & 0xFF;
            int length = id == 0x53 || id == 0x54 ? (i + 1 < plain.length ? (plain[i + 1] & 0xFF) + 1 : -1) : LENGTHS[id];
            if (length < 0 || i + 1 + length > plain.length) break;
            ids.add(id);
            i += 1 + length;
        }
        return ids;
    }

    /** BTHome v2 encryption: payload, 4-byte counter, 4-byte MIC; nonce = MAC, UUID 0xFCD2 (little-endian), device info byte, counter. */
    private static byte[] decrypt(byte[] key, byte[] mac, byte[] data) {
        int end = data.length - 8;
        byte[] nonce = new byte[13];
        System.arraycopy(mac, 0, nonce, 0, 6);
        nonce[6] = (byte) 0xD2;
        nonce[7] = (byte) 0xFC;
        nonce[8] = data[0];
        System.arraycopy(data, end, nonce, 9, 4);
        byte[] sealed = new byte[end - 1 + 4];
        System.arraycopy(data, 1, sealed, 0, end - 1);
        System.arraycopy(data, end + 4, sealed, end - 1, 4);
        CCMBlockCipher ccm = (CCMBlockCipher) CCMBlockCipher.newInstance(AESEngine.newInstance());
        ccm.init(false, new AEADParameters(new KeyParameter(key), 32, nonce));
        try {
            return ccm.processPacket(sealed, 0, sealed.length);
        } catch (InvalidCipherTextException | IllegalStateException e) {
            return null;
        }
    }

    private synchronized void request(String topic, MqttMessage message) {
        List<UserProperty> reply = new ArrayList<>();
        if (message.getProperties() != null && message.getProperties().getUserProperties() != null) {
            for (UserProperty property : message.getProperties().getUserProperties()) {
                if (property.getKey().equals("reqSequence") || property.getKey().equals("reqClientId")) reply.add(property);
            }
        }
        try {
            JSONObject body = new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8));
            String[] parts = topic.split("/");
            if (topic.equals("bthome/system/discover")) {
                discovering = body.optBoolean("discover");
                JSONObject state = new JSONObject().put("discovering", discovering);
                if (discovering) {
                    state.put("countdown", DISCOVER_COUNTDOWN);
                    for (Device device : devices.values()) device.announced = null;
                }
                publish("bthome/system/discovering", state, reply);
            } else if (parts.length == 4 && parts[3].equals("bindkey")) {
                bind(parts[2], body.optString("bindkey"), reply);
            } else if (parts.length == 4 && parts[3].equals("delete")) {
                devices.remove(parts[2]);
                publish("bthome/device/" + parts[2] + "/deleted", new JSONObject().put("id", parts[2]), reply);
            }
        } catch (JSONException e) {
            System.err.println("BTHomeNative " + topic + ": " + e);
        }
    }

    /** A plain device binds with any key; an encrypted one when its last advert decrypts with the key. */
    private void bind(String id, String hexKey, List<UserProperty> reply) throws JSONException {
        Device device = devices.get(id);
        byte[] key = hexKey.matches("[0-9a-fA-F]{32}") ? fromHex(hexKey) : null;
        boolean success = device != null && (!device.encrypted || (key != null && objects(device, key) != null));
        if (success) {
            device.key = device.encrypted ? key : null;
            device.bound = true;
            device.announced = null;
        }
        publish("bthome/device/" + id + "/bindkey-result", new JSONObject().put("id", id).put("success", success), reply);
        if (success) announce(device);
    }

    private void publish(String topic, JSONObject payload, List<UserProperty> userProperties) {
        try {
            MqttMessage message = new MqttMessage(payload.toString().getBytes(StandardCharsets.UTF_8));
            message.setQos(0);
            MqttProperties properties = new MqttProperties();
            properties.setContentType("application/json");
            properties.setPayloadFormat(true);
            if (userProperties != null) properties.setUserProperties(userProperties);
            message.setProperties(properties);
            client.publish(topic, message);
        } catch (MqttException | RuntimeException e) {
            System.err.println("BTHomeNative publish " + topic + ": " + e);
        }
    }

    /** The value of the service data element for UUID 0xFCD2 after the UUID, or null. */
    private static byte[] serviceData(byte[] adv) {
        for (int i = 0; i + 1 < adv.length; ) {
            int length = adv[i] & 0xFF;
            if (length == 0 || i + length >= adv.length) break;
            if ((adv[i + 1] & 0xFF) == 0x16 && length >= 3 && adv[i + 2] == (byte) 0xD2 && adv[i + 3] == (byte) 0xFC) {
                return Arrays.copyOfRange(adv, i + 4, i + 1 + length);
            }
            i += length + 1;
        }
        return null;
    }

    /** The complete (0x09) or shortened (0x08) local name, or null. */
    private static String localName(byte[] adv) {
        for (int i = 0; i + 1 < adv.length; ) {
            int length = adv[i] & 0xFF;
            if (length == 0 || i + length >= adv.length) break;
            int type = adv[i + 1] & 0xFF;
            if ((type == 0x09 || type == 0x08) && length > 1) {
                return new String(adv, i + 2, length - 1, StandardCharsets.UTF_8);
            }
            i += length + 1;
        }
        return null;
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
