/*
 * Bundles seven mutable, nullable strings into one data class; each defaults to null, so any
 * subset may be set.
 */
package com.galrenex.common.static_message

data class DeviceStaticInfo(
        var deviceId: String? = null,
        var deviceKey: String? = null,
        var chipId: String? = null,
        var deviceModel: String? = null,
        var staMac: String? = null,
        var apMac: String? = null,
        var uiId: String? = null
)
