/*
 * Combines the two connectivity flags into a single online status, with LAN taking priority.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import com.galrenex.common.manager.device.DeviceStatusManager

internal fun resolveOnlineStatus(
    online: Boolean,
    lanOnline: Boolean
): DeviceStatusManager.OnlineStatus {
    return when {
        // If both flags are true, the result is LanOnline. If both are false, it falls through to
        // Offline.
        lanOnline -> DeviceStatusManager.OnlineStatus.LanOnline
        online -> DeviceStatusManager.OnlineStatus.Online
        else -> DeviceStatusManager.OnlineStatus.Offline
    }
}
