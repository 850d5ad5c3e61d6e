/*
 * Builds a Unit flow that signals when any listed device's boost-related state changes, taking
 * pairs of normalized id and product id. Each product id selects a protocol, and devices without
 * work-mode support contribute a constant false. The other devices follow their online status
 * through BoostSupportTransform, where transformLatest cancels the work for an older status once a
 * newer one arrives. Each device's flow is deduplicated, reduced to Unit and merged with the rest.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.WorkModeFunction
import com.galrenex.common.setting_config.UIIDCommonConfig

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

internal class ThermostatSystemLocalServiceTrvBoostFlow :
    suspend (FlowCollector<Unit>, List<Pair<String, Int>>) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<Unit>,
        pairs: List<Pair<String, Int>>,
    ) {
        val flows = pairs.map { (normalizedId, productId) ->
            val function = UIIDCommonConfig.createProtocol(productId)
            val workFunction = function as? WorkModeFunction
            if (workFunction == null) {
                // This emits one false and completes, so the device gives one signal and no more.
                flowOf(false)
            } else {
                DeviceStatusManager.observeAllOnlineStatus(normalizedId)
                    .transformLatest(BoostSupportTransform(workFunction, normalizedId))
            }
        }.map { flow -> flow.distinctUntilChanged().map { } }
        // With no pairs the result is an empty flow, so collection ends at once and emits nothing.
        collector.emitAll(
            if (flows.isEmpty()) emptyFlow() else merge(*flows.toTypedArray()),
        )
    }
}
