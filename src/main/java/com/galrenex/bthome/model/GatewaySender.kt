/*
 * Contract for outbound traffic: an MQTT publish that waits for a response, by default with a 4000
 * timeout and no retain, a publish that does not wait, and a raw socket send.
 */
package com.galrenex.bthome.model

import com.galrenex.common.service_manager.MqttResponse

interface GatewaySender {
    suspend fun publishMqtt(
        topic: String,
        payload: String,
        timeout: Long = 4000L,
        retain: Boolean = false
    ): MqttResponse?


    suspend fun publishMqttNoWait(
        topic: String,
        payload: String,
        retain: Boolean = false
    ): MqttResponse?

    fun sendSocket(msg: Any?)
}
