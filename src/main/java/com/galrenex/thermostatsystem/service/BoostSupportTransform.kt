/*
 * Turns a device's online status into a stream of whether it supports boost mode, and forwards
 * every value of that stream into the given collector.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.WorkModeFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal class BoostSupportTransform(
    private val protocol: WorkModeFunction,
    private val deviceId: String,
) : suspend (FlowCollector<Boolean?>, DeviceStatusManager.OnlineStatus) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Boolean?>, status: DeviceStatusManager.OnlineStatus) {
        // When the protocol offers no flow for this status, it falls back to a single value from
        // supportBoostMode.
        val boostSupportFlow: Flow<Boolean?> =
            protocol.getBoostSupportFlow(status, deviceId) ?: flowOf(protocol.supportBoostMode(deviceId))
        collector.emitAll(boostSupportFlow)
    }
}
