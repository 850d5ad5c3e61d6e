/*
 * Groups a capability string, an optional name and a state map whose values are non-null.
 */
package com.galrenex.zigbee.device.remote_capability_linkage

data class CachedCapabilityState(
    val capability: String,
    val name: String?,
    val state: Map<String, Any>
)
