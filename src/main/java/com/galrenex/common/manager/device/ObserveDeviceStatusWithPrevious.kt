/*
 * Emits the device's current deviceStates entry once; emits nothing when absent.
 */
package com.galrenex.common.manager.device

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<DeviceStatusManager.DeviceStatus>.emitPreviousStatus(deviceId: String) {
    DeviceStatusManager.deviceStates.value[deviceId]?.let { emit(it) }
}
