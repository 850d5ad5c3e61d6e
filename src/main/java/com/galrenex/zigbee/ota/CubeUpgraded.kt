/*
 * Reports the upgrade status as text, with an optional reason and firmware version.
 */
package com.galrenex.zigbee.ota

data class CubeUpgraded(val otaStatus: String, val reason: String?, val firmwareVersion: String?)
