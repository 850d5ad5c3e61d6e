/*
 * Links an integer uiid to a reassignable category and capability list.
 */
package com.galrenex.zigbee.config

data class DeviceProfile(
    val uiid: Int,
    var category: String,
    val capabilities: List<ProfileCapability>,
)
