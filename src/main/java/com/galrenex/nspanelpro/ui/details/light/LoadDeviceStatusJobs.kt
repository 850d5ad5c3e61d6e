/*
 * Starts five concurrent coroutines in the given scope, one each for brightness, switch, RGB,
 * light mode and colour type status, and records every Job in coroutineJobs.
 */
package com.galrenex.nspanelpro.ui.details.light

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun ChannelTypeColorLightActivity.loadDeviceStatusJobs(scope: CoroutineScope, status: DeviceStatusManager.OnlineStatus) {
    coroutineJobs.add(scope.launch { observeBrightStatus(status) })
    coroutineJobs.add(scope.launch { observeSwitchStatus(status) })
    coroutineJobs.add(scope.launch { observeRGBStatus(status) })
    coroutineJobs.add(scope.launch { observeLightModeStatus(status) })
    coroutineJobs.add(scope.launch { observeColorTypeStatus(status) })

    // Logged right after launching, since launch returns without waiting for the observers.
    Log.d("ChannelTypeColorLightActivity", "loadDeviceData:  end")
}
