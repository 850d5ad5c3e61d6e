/*
 * Fans one online-status value out to seven coroutines launched in the caller's scope, each
 * running one activity job.
 */
package com.galrenex.nspanelpro.ui.details.water_value

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 在线状态变化时，并行启动各项订阅与初始化。 */
internal fun SmartWaterValue7048Activity.observeOnlineStatusJob(
    scope: CoroutineScope,
    status: DeviceStatusManager.OnlineStatus,
) {
    // Each launch returns at once, so the jobs run concurrently in no fixed order, and cancelling
    // the scope cancels all of them.
    scope.launch { observeSwitchChannel1Job(status) }
    scope.launch { observeSwitchChannel2Job(status) }
    scope.launch { observeVolumeUnitJob(status) }
    scope.launch { observeFaultStateJob(status) }
    scope.launch { initInfoBlock1Job(status) }
    scope.launch { initInfoBlock2Job(status) }
    // Only the history fetch does not take the status.
    scope.launch { getHistoryJob() }
}
