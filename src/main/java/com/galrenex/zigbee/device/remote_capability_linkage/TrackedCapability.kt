/*
 * Settings for one tracked capability: a topic substring, bind-state and source-slot options, an
 * incremental flag, and a state extractor that may return null.
 */
package com.galrenex.zigbee.device.remote_capability_linkage

internal data class TrackedCapability(
    val capability: String,
    val topicContains: String,
    val requiresBindState: Boolean = false,
    val sourceSlotStateKey: String? = null,
    val sourceSlotUses: Set<Int>? = null,
    val incremental: Boolean = false,
    val extractState: (Map<String, Any?>) -> Map<String, Any>?,
)
