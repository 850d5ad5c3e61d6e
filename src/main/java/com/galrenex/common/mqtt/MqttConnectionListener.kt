/*
 * Callback contract notified when an MQTT connection is established or lost.
 */
package com.galrenex.common.mqtt

/**
 * MQTT连接状态监听器接口
 *
 */
interface MqttConnectionListener {
    fun onConnected(reconnect: Boolean, serverURI: String)
    fun onDisconnected(reason: String)
}
