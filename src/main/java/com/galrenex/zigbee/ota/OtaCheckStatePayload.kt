/*
 * Immutable per-device check state; every field except deviceId may be null.
 */
package com.galrenex.zigbee.ota

data class OtaCheckStatePayload(
    val deviceId: String,
    val available: Boolean?,
    val otaFileVersion: String?,
    val currentFileVersion: String?,
)
