// Stand-in for the device database of the "cube" bridge program (paired and joinable devices, network, HA side).
package cube;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands for the database of the "cube" bridge program that owns the panel's Zigbee radio: the
 * devices paired on its network (information, online flag, last state per capability, stored
 * configuration, firmware image on hand), the devices in range that join when a pairing window
 * opens, the network parameters, and the Home Assistant side (the devices synced to HA, the HA
 * instance's devices that can be bridged to Matter). Kept as JSON; DEFAULT shows the layout, a
 * caller may hand in its own table.
 */
final class DeviceTable {

    static final String DEFAULT = """
        {
          "network": {"role": "Coordinator", "channel": 15, "panID": "0x1A62", "extendedPanID": "0xDDDDDDDDDDDDDDDD",
                      "transmitPower": 9, "permitJoinTime": 180,
                      "channelEnergy": {"11": 62, "12": 48, "13": 40, "14": 33, "15": 18, "16": 25, "17": 37, "18": 44,
                                        "19": 51, "20": 22, "21": 30, "22": 41, "23": 35, "24": 28, "25": 12, "26": 20},
                      "gatewaysInRange": [{"panID": "0x5C1F", "channel": 20}]},
          "paired": [],
          "joinable": [
            {"information": {"manufacturer": "SONOFF", "model": "S26R2ZB", "serialNumber": "0x00124b0029a1b2c1",
                             "firmwareVersion": "1.0.4", "displayCategory": "plug", "linkLayerType": "zigbee",
                             "capabilities": [{"capability": "power", "permission": "1100"},
                                              {"capability": "rssi", "permission": "0100"}]},
             "online": true, "otaImage": "1.0.5",
             "state": {"power": {"powerState": "off"}, "rssi": {"rssi": -61}}},
            {"information": {"manufacturer": "SONOFF", "model": "ZBM5-2C-80/86", "serialNumber": "0x00124b0029a1b2c2",
                             "firmwareVersion": "1.0.1", "displayCategory": "switch", "linkLayerType": "zigbee",
                             "capabilities": [{"capability": "toggle", "permission": "1100", "name": "1"},
                                              {"capability": "toggle", "permission": "1100", "name": "2"},
                                              {"capability": "power", "permission": "1100"},
                                              {"capability": "rssi", "permission": "0100"}]},
             "online": true,
             "state": {"toggle/1": {"toggleState": "off"}, "toggle/2": {"toggleState": "off"},
                       "power": {"powerState": "off"}, "rssi": {"rssi": -58}}},
            {"information": {"manufacturer": "SONOFF", "model": "SNZB-02P", "serialNumber": "0x00124b0029a1b2c3",
                             "firmwareVersion": "2.1.0", "displayCategory": "temperatureAndHumiditySensor",
                             "linkLayerType": "zigbee",
                             "capabilities": [{"capability": "temperature", "permission": "0110"},
                                              {"capability": "humidity", "permission": "0110"},
                                              {"capability": "battery", "permission": "0100"},
                                              {"capability": "rssi", "permission": "0100"}]},
             "online": true,
             "state": {"temperature": {"temperature": 22.5}, "humidity": {"humidity": 45},
                       "battery": {"battery": 90}, "rssi": {"rssi": -70}}}
          ],
          "ha": {"brokerConfig": null, "synced": [],
                 "haSupported": ["power", "toggle", "temperature", "humidity", "battery", "brightness", "contact",
                                 "motion", "illumination"],
                 "instance": {"link": null, "devices": [
                   {"device_id": "7f3c2a1e", "device_name": "Living room lamp", "domain": "light", "is_supported": true,
                    "created_at": 1700000000,
                    "entities": [{"online": true, "entity_id": "light.living_room_lamp", "entity_name": "Lamp",
                                  "is_sync_matter": false, "display_category": "light", "show_names": ["Lamp"]}]},
                   {"device_id": "9b41d07c", "device_name": "Kitchen sensor", "domain": "sensor", "is_supported": true,
                    "created_at": 1700000100,
                    "entities": [{"online": true, "entity_id": "sensor.kitchen_temperature", "entity_name": "Temperature",
                                  "is_sync_matter": false, "display_category": "temperatureSensor",
                                  "show_names": ["Temperature"]}]}]}}
        }
        """;

    final JSONObject root;

    DeviceTable(String json) throws JSONException {
        root = new JSONObject(json == null ? DEFAULT : json);
    }

    JSONObject network() throws JSONException {
        return root.getJSONObject("network");
    }

    JSONObject ha() throws JSONException {
        return root.getJSONObject("ha");
    }

    JSONArray paired() throws JSONException {
        return root.getJSONArray("paired");
    }

    JSONArray joinable() throws JSONException {
        return root.getJSONArray("joinable");
    }

    static String mac(JSONObject device) throws JSONException {
        return device.getJSONObject("information").getString("serialNumber");
    }

    JSONObject pairedDevice(String mac) throws JSONException {
        JSONArray list = paired();
        for (int i = 0; i < list.length(); i++) {
            if (mac(list.getJSONObject(i)).equalsIgnoreCase(mac)) return list.getJSONObject(i);
        }
        return null;
    }

    /** Moves a device between the paired and joinable lists; returns it, or null if it was not there. */
    JSONObject move(String mac, JSONArray from, JSONArray to) throws JSONException {
        for (int i = 0; i < from.length(); i++) {
            JSONObject device = from.getJSONObject(i);
            if (mac(device).equalsIgnoreCase(mac)) {
                from.remove(i);
                to.put(device);
                return device;
            }
        }
        return null;
    }

    /** The state key of a capability entry: "power", or "toggle/1" for a named one. */
    static String stateKey(JSONObject capability) throws JSONException {
        String name = capability.optString("name", "");
        return name.isEmpty() ? capability.getString("capability") : capability.getString("capability") + "/" + name;
    }

    static boolean hasCapability(JSONObject device, String capability) throws JSONException {
        JSONArray caps = device.getJSONObject("information").getJSONArray("capabilities");
        for (int i = 0; i < caps.length(); i++) {
            if (caps.getJSONObject(i).getString("capability").equals(capability)) return true;
        }
        return false;
    }

    static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
        for (String key : from.keySet()) into.put(key, from.get(key));
        return into;
    }
}
