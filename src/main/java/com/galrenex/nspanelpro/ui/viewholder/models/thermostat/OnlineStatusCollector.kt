/*
 * Handles online-status updates for one device by asking the holder to refresh that device's
 * trigger info.
 */
package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager

/**
 * Online status collector
 * Handles device online status changes
 */
internal class OnlineStatusCollector(
    private val holder: ThermostatViewHolder,
    private val deviceId: String
) {
    suspend fun collect(status: DeviceStatusManager.OnlineStatus) {
        // Only Online triggers a refresh, so an offline status leaves the shown info as it is.
        if (status == DeviceStatusManager.OnlineStatus.Online) {
            Log.d(TAG, "updateTriggerDeviceInfo 设备上线，重新获取温湿度信息")
            holder.updateTriggerDeviceInfo(deviceId, true)
        }
    }
    
    companion object {
        /**
         * Logs under the view holder's tag, not under this class's name.
         */
        private const val TAG = "ThermostatViewHolder"
    }
}
