package com.galrenex.zigbee.ota

/**
 * One entry of the bridge's getZigbeeOtaInfo answer: a sub-device's OTA state.
 */
data class ZigbeeOtaInfo(
    val deviceId: String,
    val available: Boolean?,
    val otaFileVersion: String?,
    val currentFileVersion: String?,
    val upgradeInfo: ZigbeeOtaUpgradeInfo?,
)

/**
 * Progress of an upgrade, where every field may be absent.
 */
data class ZigbeeOtaUpgradeInfo(
    val otaStatus: String?,
    val percentage: Number?,
    val remaining: Number?,
)
