/*
 * Wakes the screen when the proximity sensor reports Near and the local display info enables
 * proximity wake; every other status is ignored.
 */
package com.galrenex.common.setting_config

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.proximity.ProximitySensorManager
import com.galrenex.common.manager.proximity.ProximityStatus
import com.galrenex.common.utils.Throttlers

class SystemSettingManagerProximityStatusListener : ProximitySensorManager.ProximityStatusChangedListener {
    override fun onChanged(proximityStatus: ProximityStatus) {
        if (proximityStatus == ProximityStatus.Near && SystemSettingManager.getLocalDisplayInfo().useProximityWake) {
            Throttlers.PROXIMITY_WAKE_THROTTLER.invoke {
                Logger.i("SystemSettingManager", "触发靠近亮屏")
                // Refreshes the backlight timeout before switching the backlight on, inside the
                // throttled block.
                SystemSettingManager.refreshScreenBlackLightTimeout()
                SystemSettingManager.setScreenBlackLightSatus(true)
            }
        }
    }
}
