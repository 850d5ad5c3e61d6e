package com.galrenex.common.static_message

/**
 * All fields are nullable and default to null, so a partially filled instance is valid.
 */
data class DeviceStaticInfo(
        var deviceId: String? = null,
        var deviceKey: String? = null,
        var chipID: String? = null,
        var deviceModel: String? = null,
        var sTAMac: String? = null,
        var aPMac: String? = null,
        var uiId: String? = null
)
