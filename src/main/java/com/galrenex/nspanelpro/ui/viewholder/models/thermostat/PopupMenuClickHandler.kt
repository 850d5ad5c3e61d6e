/*
 * After a PIN unlock, marks the list icon as selected and opens the popup menu anchored to it.
 */
package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import com.galrenex.nspanelpro.utils.PinCodeHelper

/**
 * Popup menu click handler
 */
internal class PopupMenuClickHandler(
    private val holder: ThermostatViewHolder
) {
    suspend fun handle() {
        val unlocked = PinCodeHelper.pinCodeUnlockedHandle(holder.tcContext)
        if (!unlocked) return
        
        // Nothing here clears the selection again, so resetting it is left to other code.
        holder.tcListIcon.isSelected = true
        holder.showPopupMenu(holder.tcListIcon)
    }
}
