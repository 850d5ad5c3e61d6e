/*
 * Pairs a device serial number with its supported and synced flags.
 */
package com.galrenex.common.model

data class HASyncDeviceItem(
    val supported: Boolean,
    val isSync: Boolean,
    val serialNumber: String
)
