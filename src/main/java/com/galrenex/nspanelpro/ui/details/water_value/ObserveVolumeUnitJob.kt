/*
 * Suspend wrapper that forwards the online status to the activity's observeVolumeUnit, so it must
 * run inside a coroutine.
 */
package com.galrenex.nspanelpro.ui.details.water_value

import com.galrenex.common.manager.device.DeviceStatusManager

/** 订阅体积单位状态。 */
internal suspend fun SmartWaterValue7048Activity.observeVolumeUnitJob(status: DeviceStatusManager.OnlineStatus) {
    observeVolumeUnit(status)
}
