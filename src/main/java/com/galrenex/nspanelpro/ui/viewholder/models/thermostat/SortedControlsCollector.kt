/*
 * Handles each emitted list of controls by switching the holder between its default page and its
 * thermostat page and showing the selected control's name.
 */
package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import android.util.Log

import com.galrenex.nspanelpro.ui.manager.ControlItem
import com.galrenex.nspanelpro.ui.manager.DeviceControlItem
import com.galrenex.nspanelpro.ui.manager.ThermostatViewHolderManager

import kotlinx.coroutines.flow.FlowCollector

class SortedControlsCollector(
    private val holder: ThermostatViewHolder
) : FlowCollector<List<ControlItem>> {
    override suspend fun emit(controls: List<ControlItem>) {
        Log.d("ThermostatViewHolder", "getSortedControlsFlows：" + controls)
        // With no controls, the holder also stops device status listening and skips the name
        // update.
        if (controls.isEmpty()) {
            holder.showDefaultPage()
            holder.clearDeviceStatusListen()
            return
        }

        // The control already stored in the manager is kept; only when there is none is the first
        // list item picked and stored.
        val control = ThermostatViewHolderManager.getCurrentControl() ?: controls.first().also {
            ThermostatViewHolderManager.setCurrentControlItem(it)
        }
        
        holder.showTCPage()
        
        // The name changes only if this list holds the chosen id as a DeviceControlItem; otherwise
        // the old name stays.
        val controlApply = controls.find { it.id == control.id }
        if (controlApply is DeviceControlItem) {
            holder.tcName.text = controlApply.name
        }
    }
}
