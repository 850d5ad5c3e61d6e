/*
 * Carries one event message: an id, a namespace, an event name and a payload map.
 */
package com.galrenex.synchatomatter.model

data class EventData (

    val id: String,

    val namespace: String,

    val event: String,

    val payload: Map<String, Any>
)
