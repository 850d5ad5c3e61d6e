package com.galrenex.zigbee.device

/**
 * 缓存中的能力状态。
 */
data class CachedCapabilityState(
    val capability: String,
    val name: String?,
    val state: Map<String, Any?>
)
