/*
 * Immutable per-device check outcome; only deviceId and isSuccess are non-null.
 */
package com.galrenex.zigbee.ota

data class OtaCheckResultPayload(
    val deviceId: String,
    val isSuccess: Boolean,
    val available: Boolean?,
    val otaFileVersion: String?,
    val currentFileVersion: String?,
    val reason: String?,
)
