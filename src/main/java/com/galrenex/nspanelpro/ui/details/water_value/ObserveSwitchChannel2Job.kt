/*
 * Suspend wrapper that forwards the online status to the activity's observeSwitchChannel2, so it
 * must run inside a coroutine.
 */
package com.galrenex.nspanelpro.ui.details.water_value

import com.galrenex.common.manager.device.DeviceStatusManager

/** 订阅开关通道2状态。 */
internal suspend fun SmartWaterValue7048Activity.observeSwitchChannel2Job(status: DeviceStatusManager.OnlineStatus) {
    observeSwitchChannel2(status)
}
