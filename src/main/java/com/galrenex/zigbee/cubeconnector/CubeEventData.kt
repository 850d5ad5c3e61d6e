/*
 * Carries one event: id, namespace, event name and an untyped key-value payload.
 */
package com.galrenex.zigbee.cubeconnector

data class CubeEventData(val id: String, val namespace: String, val event: String, val payload: Map<String, Any>)
