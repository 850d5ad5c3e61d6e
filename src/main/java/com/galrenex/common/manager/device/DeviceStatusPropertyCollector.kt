package com.galrenex.common.manager.device

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on one key of one device's cloud status from each snapshot of all device states.
 */
class DeviceStatusPropertyCollector(
    private val collector: FlowCollector<Any?>,
    private val deviceId: String,
    private val key: String
) : FlowCollector<Map<String, DeviceStatusManager.DeviceStatus>> {
    /**
     * Null when the snapshot has no entry for the device, the entry has no status, or the key is
     * absent.
     */
    override suspend fun emit(value: Map<String, DeviceStatusManager.DeviceStatus>) {
        collector.emit(value[deviceId]?.status?.get(key))
    }
}
