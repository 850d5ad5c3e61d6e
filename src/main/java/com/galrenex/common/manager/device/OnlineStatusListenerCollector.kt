/*
 * Adapts OnlineStatus values to the listener's two-boolean callback: the first argument is true
 * for Online and LanOnline, the second only for LanOnline, and Offline sends false for both; calls
 * run in the emitting coroutine.
 */
package com.galrenex.common.manager.device

import com.galrenex.common.model.IDeviceOnlineStatusUpdatedListener
import kotlinx.coroutines.flow.FlowCollector

internal class OnlineStatusListenerCollector(
    private val listener: IDeviceOnlineStatusUpdatedListener
) : FlowCollector<DeviceStatusManager.OnlineStatus> {
    override suspend fun emit(value: DeviceStatusManager.OnlineStatus) {
        when (value) {
            DeviceStatusManager.OnlineStatus.Online -> {
                listener.onChanged(true, false)
            }

            DeviceStatusManager.OnlineStatus.LanOnline -> {
                listener.onChanged(true, true)
            }

            DeviceStatusManager.OnlineStatus.Offline -> {
                listener.onChanged(false, false)
            }
        }
    }
}
