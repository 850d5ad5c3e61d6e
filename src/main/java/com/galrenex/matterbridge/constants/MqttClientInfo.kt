/*
 * Holds the MQTT broker connection settings and the topics the bridge uses.
 */
package com.galrenex.matterbridge.constants

object MqttClientInfo {
    /**
     * Under MQTT wildcard rules, + matches one topic level and # matches all remaining levels, so
     * the entries that contain them suit subscriptions rather than publishing.
     */
    enum class Topic(val topic: String) {
        Availability("matter-bridge/system/availability"),
        Commissioning("matter-bridge/system/commissioning"),
        FabricInformation("matter-bridge/fabric/+/information"),
        FabricAdded("matter-bridge/fabric/added"),
        FabricDeleted("matter-bridge/fabric/+/deleted"),
        DeviceInformation("matter-bridge/device/+/information"),
        EwelinkDeviceUpdate("ewelink-lan/device/+/update/#"),
        MediaSpeakerUpdateSound("media/speaker/update/sound"),
    }

    const val URL = "tcp://127.0.0.1:1884"
    const val CLIENT_ID = "matter-bridged"
    const val USER_NAME = "app_dev_2"
    const val PASSWORD = "YOUR_MQTT_PASSWORD"
}
