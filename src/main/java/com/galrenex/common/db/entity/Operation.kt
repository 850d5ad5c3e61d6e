/*
 * One action: a type string plus optional device, delay or local-device details.
 */
package com.galrenex.common.db.entity

data class Operation(
        val actionType: String,
        val deviceInfo: DeviceInfo? = null,
        val delayInfo: DelayInfo? = null,
        val localDeviceInfo: LocalDeviceInfo? = null
)
