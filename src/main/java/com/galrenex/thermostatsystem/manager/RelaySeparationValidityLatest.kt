/*
 * Forwards every value of the manager's relay separation validity flow for one execution device
 * into the current collector.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.model.ExecutionDevice

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** 每次上游更新都重建 [observeRelaySeparationValidity]。 */
private suspend fun FlowCollector<Boolean>.emitRelaySeparationValidity(
    manager: ThermostatSystemStatusManager,
    device: ExecutionDevice,
    entity: DeviceEntity?,
) {
    // A null entity falls back to uiId 0, and emitAll suspends until the observed flow completes.
    emitAll(
        manager.observeRelaySeparationValidity(
            entity?.uiId ?: 0,
            device.deviceId,
            device.outlet,
        )
    )
}
