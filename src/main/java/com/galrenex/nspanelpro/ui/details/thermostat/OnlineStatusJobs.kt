/*
 * Starts one observer coroutine for each thermostat property in the given scope. Each observer
 * gets the same online status, and every resulting Job is added to the fragment's coroutineJobs.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import android.util.Log

import com.galrenex.common.manager.device.DeviceStatusManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun TRVFragment.startStatusJobs(
    scope: CoroutineScope,
    status: DeviceStatusManager.OnlineStatus
) {
    Log.d("TRVFragment", "loadDeviceData:  end")

    // Each launch adds one Job to coroutineJobs, so the collection holds all five next to any jobs
    // it already held.
    coroutineJobs += scope.launch { observeTemperature(status) }
    coroutineJobs += scope.launch { observeWorkMode(status) }
    coroutineJobs += scope.launch { observeTargetTemperature(status) }
    coroutineJobs += scope.launch { observeWorkModeEndTime(status) }
    coroutineJobs += scope.launch { observeLinkControl(status) }
}
