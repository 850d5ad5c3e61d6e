package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import com.galrenex.common.repository.thermostat.TCTriggerType
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.viewmodel.ThermostatViewModel
import com.galrenex.nspanelpro.utils.PinCodeHelper

/**
 * Auto mode switch handler
 * Handles auto mode switching with PIN code unlock and schedule validation
 */
internal class AutoModeHandler(
    private val holder: ThermostatViewHolder
) {
    suspend fun handle() {
        // Returns without any change when the PIN check fails.
        val unlocked = PinCodeHelper.pinCodeUnlockedHandle(holder.tcContext)
        if (!unlocked) {
            return
        }

        // Don't reset to auto mode if already set
        val control = holder.getCurrentControl()
        // Auto is resent when the control is disabled, even if its trigger type is already auto.
        if (control != null && control.triggerType == TCTriggerType.AUTO && control.enable) {
            return
        }

        val autoPlans = control?.autoPlans
        // Warns that no schedules exist but still switches to auto; a null control takes this
        // branch too.
        if (autoPlans.isNullOrEmpty()) {
            GlobalToasty.getInstance(holder.tcContext)
                .showNormalWithoutIcon(holder.textMap["THERMOSTAT_SCHEDULES_NULL"].toString())
        }

        holder.viewModel.sendAction(ThermostatViewModel.ThermostatAction.SetTriggerType(TCTriggerType.AUTO))
    }
}
