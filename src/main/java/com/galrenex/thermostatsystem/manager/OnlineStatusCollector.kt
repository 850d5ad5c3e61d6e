/*
 * Turns each untyped value into an execution-device status and passes it to the wrapped collector.
 */
package com.galrenex.thermostatsystem.manager

import kotlinx.coroutines.flow.FlowCollector

internal class OnlineStatusCollector(
    private val collector: FlowCollector<ThermostatSystemStatusManager.ExecDeviceStatus>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any other value, null included, means offline.
        val status = ThermostatSystemStatusManager.ExecDeviceStatus.online(value == "on")

        collector.emit(status)
    }
}
