/*
 * Records one device's id and name and the Long time at which it went offline.
 */
package com.galrenex.common.service_manager

data class ThermostatOfflineDevice(
    val deviceId: String,
    val deviceName: String,
    val offlineAt: Long
)
