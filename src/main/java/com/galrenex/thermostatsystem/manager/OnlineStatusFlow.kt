/*
 * Presents an untyped flow as a flow of execution-device statuses by collecting the source through
 * an OnlineStatusCollector each time this flow is collected.
 */
package com.galrenex.thermostatsystem.manager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OnlineStatusFlow(
    private val flow: Flow<Any?>
) : Flow<ThermostatSystemStatusManager.ExecDeviceStatus> {

    override suspend fun collect(collector: FlowCollector<ThermostatSystemStatusManager.ExecDeviceStatus>) {
        flow.collect(
            OnlineStatusCollector(collector)
        )
    }

}
