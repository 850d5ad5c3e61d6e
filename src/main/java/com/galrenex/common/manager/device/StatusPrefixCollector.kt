/*
 * For each device-map snapshot, keeps only this device's status entries whose keys start with the
 * prefix; a missing device yields an empty map that is still emitted.
 */
package com.galrenex.common.manager.device

import kotlinx.coroutines.flow.FlowCollector

class StatusPrefixCollector(
    private val collector: FlowCollector<Map<String, Any?>>,
    private val deviceId: String,
    private val prefix: String
) : FlowCollector<Map<String, DeviceStatusManager.DeviceStatus>> {
    override suspend fun emit(value: Map<String, DeviceStatusManager.DeviceStatus>) {
        val deviceStatuses = value[deviceId]?.status ?: emptyMap()
        val filtered = deviceStatuses.filterKeys { it.startsWith(prefix) }
        collector.emit(filtered)
    }
}
