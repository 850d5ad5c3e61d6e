package com.galrenex.hue

import com.galrenex.common.db.entity.DeviceEntity

import kotlinx.coroutines.flow.FlowCollector

class HueBridgeManagerDeviceFilterCollector(
    private val collector: FlowCollector<List<DeviceEntity>>
) : FlowCollector<List<DeviceEntity>> {
    /**
     * The same filter runs on every emission, so an empty upstream list yields an empty list
     * downstream.
     */
    override suspend fun emit(value: List<DeviceEntity>) {
        // Keep only devices whose UI id marks them as Hue devices
        collector.emit(value.filter { it.uiId == 145 || it.uiId == 147 })
    }
}
