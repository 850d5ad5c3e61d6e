/*
 * When invoked, runs the PIN-code unlocked handling with the thermostat holder's context.
 */
package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import com.galrenex.nspanelpro.utils.PinCodeHelper

class PinCodeUnlockCallback(
    private val holder: ThermostatViewHolder
) {
    suspend fun invoke() {
        PinCodeHelper.pinCodeUnlockedHandle(holder.tcContext)
    }
}
