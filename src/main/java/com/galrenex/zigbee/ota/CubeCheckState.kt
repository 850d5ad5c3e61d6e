/*
 * Availability and current version are required; the OTA file version may be absent.
 */
package com.galrenex.zigbee.ota

data class CubeCheckState(val available: Boolean, val currentFileVersion: String, val otaFileVersion: String?)
