package com.galrenex.common.manager.device

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * transformLatest step: for each online status, the device's status maps as seen under that status.
 */
internal class DeviceStatusFlatMapLatest(
    private val thingID: String
) : suspend FlowCollector<Map<String, Any?>>.(DeviceStatusManager.OnlineStatus) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<Map<String, Any?>>,
        onlineStatus: DeviceStatusManager.OnlineStatus
    ) {
        collector.emitAll(DeviceStatusTransformFlow(DeviceStatusManager.getDeviceStatusFlow(thingID), onlineStatus))
    }
}
