/*
 * Applies a device run status to the holder's current control, or clears the holder's status
 * manager when there is no current control.
 */
package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import com.galrenex.common.manager.device.DeviceStatusManager

import kotlinx.coroutines.CoroutineScope

class RunStatusUpdater(
    private val holder: ThermostatViewHolder,
    private val scope: CoroutineScope
) {
    suspend fun invoke(runStatus: DeviceStatusManager.DeviceStatus?) {
        val currentControl = holder.getCurrentControl()
        // A null runStatus is still passed on when a control exists.
        if (currentControl != null) {
            holder.handleStatusUpdate(currentControl, runStatus)
        } else {
            holder.statusManager.clearStatus()
        }
    }
}
