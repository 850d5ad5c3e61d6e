package com.galrenex.common.manager.device

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * transformLatest step: for each online status, the device's status maps as seen under that status.
 */
internal fun DeviceStatusFlatMapLatest(
    thingID: String
): suspend FlowCollector<Map<String, Any?>>.(DeviceStatusManager.OnlineStatus) -> Unit = { onlineStatus ->
    emitAll(DeviceStatusTransformFlow(DeviceStatusManager.getDeviceStatusFlow(thingID), onlineStatus))
}
