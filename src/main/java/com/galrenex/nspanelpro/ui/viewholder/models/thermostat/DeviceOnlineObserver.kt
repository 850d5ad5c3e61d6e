package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.collectLatest

/**
 * Device online status observer
 * Observes device online status changes and updates trigger device info
 */
internal class DeviceOnlineObserver(
    private val holder: ThermostatViewHolder,
    private val deviceId: String
) {
    /**
     * Suspends for as long as the status flow runs, so callers should launch it in a cancellable
     * scope.
     */
    suspend fun observe() {
        // collectLatest cancels a still-running refresh when a newer status arrives.
        DeviceStatusManager.observeAllOnlineStatus(deviceId)
            .collectLatest(OnlineStatusCollector(holder, deviceId)::collect)
    }
}
