/*
 * Adapts the listener into a flow collector, passing each emitted device entity to onResult in
 * emission order.
 */
package com.galrenex.common.repository

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.model.IDeviceEntityListener

import kotlinx.coroutines.flow.FlowCollector

internal class DeviceEntityCollector(
    private val listener: IDeviceEntityListener
) : FlowCollector<DeviceEntity> {

    override suspend fun emit(value: DeviceEntity) {
        listener.onResult(value)
    }
}
