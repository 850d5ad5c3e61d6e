package com.galrenex.common.repository

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.static_message.StaticDataManager

import kotlinx.coroutines.flow.FlowCollector

/**
 * 过滤掉父设备为当前设备的子设备后再向下游发送
 */
internal class NonSubDeviceFilterCollector<T>(
    private val downstream: FlowCollector<List<DeviceEntity>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast is unchecked, so a non-list upstream value throws here rather than at
        // construction.
        val devices = value as List<DeviceEntity>
        val filteredList = mutableListOf<DeviceEntity>()
        for (device in devices) {
            // Devices with a null parentid are kept; only children of StaticDataManager.getDeviceID()
            // at emit time are dropped.
            if (device.parentid != StaticDataManager.getDeviceID()) {
                filteredList.add(device)
            }
        }
        downstream.emit(filteredList)
    }
}
