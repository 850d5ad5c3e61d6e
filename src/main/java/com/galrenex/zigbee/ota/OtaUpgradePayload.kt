/*
 * Immutable per-device upgrade report; deviceId and otaStatus are required, and the numeric fields
 * accept any Number.
 */
package com.galrenex.zigbee.ota

data class OtaUpgradePayload(
    val deviceId: String,
    val otaStatus: String,
    val otaFileVersion: String?,
    val reason: String?,
    val percentage: Number?,
    val remaining: Number?,
    val firmwareVersion: String?,
)
