/*
 * Runs a suspending pipeline for one thing ID: its online status flow from DeviceStatusManager is
 * transformed with transformLatest, passed through pairwise, and collected by
 * StatusUpdateCollector for the listener.
 */
package com.galrenex.common.manager.device

import com.galrenex.common.model.IDeviceStatusUpdatedListener
import com.galrenex.common.utils.pairwise
import kotlinx.coroutines.flow.transformLatest

suspend fun collectDeviceStatusPairs(thingID: String, listener: IDeviceStatusUpdatedListener) {
    // Suspends as long as collection runs, and transformLatest cancels the running transformation
    // whenever a new upstream value arrives.
    DeviceStatusManager.observeAllOnlineStatus(thingID)
        .transformLatest(DeviceStatusFlatMapLatest(thingID = thingID))
        .pairwise()
        .collect(
            StatusUpdateCollector(
                listener = listener)
        )
}
