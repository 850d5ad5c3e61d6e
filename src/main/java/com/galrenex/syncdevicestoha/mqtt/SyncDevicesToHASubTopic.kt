/*
 * Lists every topic the client subscribes to, because MQTTConfigManager maps all entries into its
 * topic list, so adding an entry adds a subscription. The event entry ends in "#" and matches
 * every subtopic under that prefix. The other entries are exact topics, such as the delete-result
 * counterpart of the delete topic.
 */
package com.galrenex.syncdevicestoha.mqtt

// 对应前缀的 topic 对应于对端处理
enum class SyncDevicesToHASubTopic(val topic: String) {
    // event
    CUBE_CONNECTOR_HA_EVENT("cube-connector/core/v1/proxy/event/cube-connector-ha/#"),

    // read
    HA_MQTT_SUPPORT_DEVICE_LIST("zigbee/homeassistant/device-list/read-result"),

    // update
    HA_MQTT_DEVICE_SYNC_LIST_UPDATED("cube-app/v1/device/synced/cube-connector-ha/default"),
    HA_MQTT_DEVICE_SYNC_LIST_RESULT("cube-app/v1/connector/device/sync-result"),
    HA_MQTT_DELETE_RESULT("zigbee/homeassistant/mqtt/delete-result"),

    // read NSP PRO
    HA_MQTT_READ_NSP_PRO_INFORMATION("bridge/system/information/read"),
    // update
    HA_MQTT_UPDATE_NSP_PRO_INFORMATION("bridge/system/update/information"),

    // Bridge Audio Information
    HA_MQTT_READ_AUDIO_INFORMATION("bridge/system/audio/information/read"),
    HA_MQTT_UPDATE_AUDIO_INFORMATION("bridge/system/audio/update/information")
}
