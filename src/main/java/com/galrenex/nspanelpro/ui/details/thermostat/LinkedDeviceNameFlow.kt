/*
 * Exposes a flow of device entities as a flow of their names.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import com.galrenex.common.db.entity.DeviceEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LinkedDeviceNameFlow(
    private val source: Flow<DeviceEntity?>,
) : Flow<String?> {
    /**
     * Each collection starts a new collection of the source flow.
     */
    override suspend fun collect(collector: FlowCollector<String?>) =
        source.collect(LinkedDeviceNameCollector(collector))
}
