/*
 * Immutable per-device progress snapshot; percent accepts any Number subtype, stateTime is a Long.
 */
package com.galrenex.zigbee.ota

data class OtaDownloadingPayload(
    val deviceId: String,
    val otaFileVersion: String?,
    val percent: Number,
    val stateTime: Long,
)
