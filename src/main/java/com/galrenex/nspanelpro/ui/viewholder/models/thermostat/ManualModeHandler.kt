package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import com.galrenex.common.repository.thermostat.TCTriggerType
import com.galrenex.nspanelpro.ui.viewmodel.ThermostatViewModel
import com.galrenex.nspanelpro.utils.PinCodeHelper

/**
 * Manual mode switch handler
 * Handles manual mode switching with PIN code unlock
 */
internal class ManualModeHandler(
    private val holder: ThermostatViewHolder
) {
    suspend fun handle() {
        // Returns without any change when the PIN check fails.
        val unlocked = PinCodeHelper.pinCodeUnlockedHandle(holder.tcContext)
        if (!unlocked) {
            return
        }

        // Don't reset to manual mode if already enabled and in manual mode
        val control = holder.getCurrentControl()
        // A null control or a disabled one falls through and sends the switch, so manual also
        // re-enables a control that is off.
        if (control != null && control.enable && control.triggerType == TCTriggerType.MANUAL) {
            return
        }

        holder.viewModel.sendAction(ThermostatViewModel.ThermostatAction.SetTriggerType(TCTriggerType.MANUAL))
    }
}
