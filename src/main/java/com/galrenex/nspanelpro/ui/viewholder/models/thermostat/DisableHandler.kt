/*
 * After a PIN unlock, asks the view model to disable the thermostat, skipping the call when the
 * control is already off.
 */
package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import com.galrenex.nspanelpro.utils.PinCodeHelper

/**
 * Disable handler
 */
internal class DisableHandler(
    private val holder: ThermostatViewHolder
) {
    suspend fun handle() {
        val unlocked = PinCodeHelper.pinCodeUnlockedHandle(holder.tcContext)
        if (!unlocked) return
        
        val control = holder.getCurrentControl()
        // A null control still falls through to setDisable; only a known, already-disabled control
        // is skipped.
        if (control != null && !control.enable) return
        
        holder.viewModel.setDisable()
    }
}
