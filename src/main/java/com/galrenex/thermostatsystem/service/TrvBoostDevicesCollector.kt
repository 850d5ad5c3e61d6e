/*
 * For each emitted device list, keeps the entries whose uiId is in
 * ThermostatSystemCapabilities.trvUiids and emits them as deviceId-to-uiId pairs.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.model.ThermostatSystemCapabilities
import kotlinx.coroutines.flow.FlowCollector

internal class TrvBoostDevicesCollector<T>(
    private val unsafeFlow: FlowCollector<List<Pair<String, Int>>>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // An empty list, or one with no matching ids, still emits an empty list, so downstream
        // sees every upstream update.
        unsafeFlow.emit(
            (value as List<DeviceEntity>)
                .filter { it.uiId in ThermostatSystemCapabilities.trvUiids }
                .map { it.deviceId to it.uiId },
        )
    }
}
