/*
 * Adapts a stream of device entities into a stream of names.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import com.galrenex.common.db.entity.DeviceEntity
import kotlinx.coroutines.flow.FlowCollector

internal class LinkedDeviceNameCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<DeviceEntity?> {
    /**
     * A null entity passes downstream as a null name.
     */
    override suspend fun emit(value: DeviceEntity?) =
        collector.emit(value?.name)
}
