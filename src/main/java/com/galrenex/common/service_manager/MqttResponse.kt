/*
 * Holds an MQTT reply's error code, message, payload, and optional topic and config.
 */
package com.galrenex.common.service_manager

data class MqttResponse(
    val error: Number,
    val msg: String,
    val data: Any?,
    val topic: String? = null,
    val config: Map<*, *>? = null
)
