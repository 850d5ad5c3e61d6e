/*
 * One capability's state as a key-to-value map, with an optional name.
 */
package com.galrenex.matterbridge.model

data class MqttStatus(
    val capability: String,
    val name: String? = null,
    val state: Map<String, Any?>
)
