/*
 * After a PIN unlock, flips the manual-mode lock based on the view's selected state.
 */
package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import android.view.View
import com.galrenex.nspanelpro.utils.PinCodeHelper

/**
 * Manual mode toggle handler
 */
internal class ManualModeToggleHandler(
    private val holder: ThermostatViewHolder,
    private val view: View
) {
    suspend fun handle() {
        val unlocked = PinCodeHelper.pinCodeUnlockedHandle(holder.tcContext)
        if (!unlocked) return
        
        // A selected view unlocks only if the dialog runs its callback, while an unselected view
        // locks at once with no confirmation.
        if (view.isSelected) {
            holder.showConfirmDialog {
                holder.unlockManualMode()
            }
        } else {
            holder.lockManualMode()
        }
    }
}
