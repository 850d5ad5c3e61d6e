/*
 * Wraps a device-list flow so that each emitted list passes through the filter in
 * HueBridgeManagerDeviceFilterCollector before it reaches the downstream collector; upstream
 * collection starts only when the result is collected.
 */
package com.galrenex.hue

import com.galrenex.common.db.entity.DeviceEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal fun Flow<List<DeviceEntity>>.mapToHueDevices() = HueBridgeManagerDeviceFilterFlow(this)

class HueBridgeManagerDeviceFilterFlow(
    private val flow: Flow<List<DeviceEntity>>
) : Flow<List<DeviceEntity>> {
    override suspend fun collect(collector: FlowCollector<List<DeviceEntity>>) {
        flow.collect(HueBridgeManagerDeviceFilterCollector(collector))
    }
}
