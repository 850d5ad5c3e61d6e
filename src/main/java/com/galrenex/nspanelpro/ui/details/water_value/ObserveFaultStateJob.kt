/*
 * Suspend wrapper that forwards the online status to the activity's observeFaultState, so it must
 * run inside a coroutine.
 */
package com.galrenex.nspanelpro.ui.details.water_value

import com.galrenex.common.manager.device.DeviceStatusManager

/** 订阅故障状态。 */
internal suspend fun SmartWaterValue7048Activity.observeFaultStateJob(status: DeviceStatusManager.OnlineStatus) {
    observeFaultState(status)
}
