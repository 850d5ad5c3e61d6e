/*
 * Suspends while collecting observeAllOnlineStatus for the thing ID, forwarding each status to the
 * listener until that flow ends or the coroutine is cancelled.
 */
package com.galrenex.common.manager.device

import com.galrenex.common.model.IDeviceOnlineStatusUpdatedListener

internal suspend fun registerDeviceOnlineStatusListener(
    thingID: String,
    listener: IDeviceOnlineStatusUpdatedListener
) {
    DeviceStatusManager.observeAllOnlineStatus(thingID)
        .collect(OnlineStatusListenerCollector(listener))
}
