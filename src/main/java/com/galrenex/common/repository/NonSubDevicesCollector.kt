/*
 * Sends each emitted pair of sub-device and regular-device lists to the listener, with a null
 * sub-device list replaced by an empty one and the regular list passed as is, null included.
 */
package com.galrenex.common.repository

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.model.IDevicesChangedListener

import kotlinx.coroutines.flow.FlowCollector

internal class NonSubDevicesCollector(
    private val listener: IDevicesChangedListener
) : FlowCollector<Pair<List<DeviceEntity>?, List<DeviceEntity>?>> {

    override suspend fun emit(value: Pair<List<DeviceEntity>?, List<DeviceEntity>?>) {
        val (subDevices, regularDevices) = value
        val safeSubDevices = subDevices ?: emptyList()

        listener.onChanged(
            safeSubDevices,
            regularDevices
        )
    }
}
