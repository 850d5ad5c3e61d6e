/*
 * Suspends while passing each online-status value, null included, to the activity's collector;
 * collectLatest cancels any unfinished handling of an older value once a newer one arrives.
 */
package com.galrenex.nspanelpro.ui.details.matter

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectOnlineStatus(
    onlineStatusFlow: Flow<DeviceStatusManager.OnlineStatus?>,
    activity: MatterLightActivity
) {
    onlineStatusFlow.collectLatest(activity.activityStatusCollector())
}
