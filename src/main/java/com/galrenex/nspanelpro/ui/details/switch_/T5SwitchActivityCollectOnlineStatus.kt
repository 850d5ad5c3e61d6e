/*
 * Starts four collectors in the given scope, one per device property, all sharing the same online
 * status.
 */
package com.galrenex.nspanelpro.ui.details.switch_

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun T5SwitchActivity.collectOnlineStatus(
    scope: CoroutineScope,
    onlineStatus: DeviceStatusManager.OnlineStatus,
) {
    // Each runs in its own coroutine because a suspending collect would otherwise block the
    // following ones from starting.
    scope.launch { collectSwitchStatus(onlineStatus) }
    scope.launch { collectLightSwitch(onlineStatus) }
    scope.launch { collectWorkMode(onlineStatus) }
    scope.launch { collectLightMode(onlineStatus) }
}
