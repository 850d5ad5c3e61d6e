/*
 * Holds an OTA check outcome, where every field except isSuccess may be null.
 */
package com.galrenex.zigbee.ota

data class CubeCheckResult(
    val isSuccess: Boolean,
    val available: Boolean?,
    val currentFileVersion: Any?,
    val otaFileVersion: String?,
    val reason: String?
)
