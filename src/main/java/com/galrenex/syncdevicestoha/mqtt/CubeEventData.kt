/*
 * Carries one event: its id, namespace, event name and payload map.
 */
package com.galrenex.syncdevicestoha.mqtt

data class CubeEventData(val id: String, val namespace: String, val event: String, val payload: Map<String, Any>)
