package com.galrenex.nspanelpro.utils

/**
 * One entry of the React Native app's local Zigbee sub-device cache (LOCAL_SUB_DEVICES_CACHE_NEW).
 */
data class LocalSubDevice(
    val deviceid: String,
    val deviceMac: String?
)
