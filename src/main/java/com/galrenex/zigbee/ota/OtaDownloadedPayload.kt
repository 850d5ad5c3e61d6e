/*
 * Immutable per-device download outcome; deviceId and finish are required, the rest nullable.
 */
package com.galrenex.zigbee.ota

data class OtaDownloadedPayload(
    val deviceId: String,
    val finish: Boolean,
    val reason: String?,
    val otaFileVersion: String?,
    val otaFilePath: String?,
)
