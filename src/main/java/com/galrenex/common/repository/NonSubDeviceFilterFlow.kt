/*
 * Wraps a device-list Flow so each emitted list passes through NonSubDeviceFilterCollector before
 * reaching the collector, filtering again on every collection.
 */
package com.galrenex.common.repository

import com.galrenex.common.db.entity.DeviceEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NonSubDeviceFilterFlow(
    private val upstream: Flow<List<DeviceEntity>>
) : Flow<List<DeviceEntity>> {
    override suspend fun collect(collector: FlowCollector<List<DeviceEntity>>) {
        upstream.collect(NonSubDeviceFilterCollector(collector))
    }
}
