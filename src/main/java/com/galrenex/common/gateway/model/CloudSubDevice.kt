package com.galrenex.common.gateway.model

/**
 * 云端子设备
 */
data class CloudSubDevice(
    val deviceid: String? = null,
    val subDevId: String,
    val online: Boolean,
)
