package com.galrenex.common.manager.device

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Suspends until the status flow completes, forwarding every pair to this collector.
 */
internal suspend fun FlowCollector<Pair<Map<String, Any?>?, Map<String, Any?>?>>.emitLatestStatus(
    initialValue: DeviceStatusManager.OnlineStatus,
    thingID: String
) {
    // Re-subscribes to the device's status flow, mapped with the latest online status
    emitAll(
        StatusUpdateFlow(DeviceStatusManager.getDeviceStatusFlow(thingID), initialValue)
    )
}
