/*
 * Receives each current control item emitted by a flow, logs it, and passes it to the thermostat
 * holder so the holder can update its display.
 */
package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import android.util.Log

import com.galrenex.nspanelpro.ui.manager.ControlItem

import kotlinx.coroutines.flow.FlowCollector

class CurrentControlCollector(
    private val holder: ThermostatViewHolder
) : FlowCollector<ControlItem> {
    override suspend fun emit(currentControl: ControlItem) {
        Log.d("ThermostatViewHolder", "getCurrentControlsFlows：" + currentControl)
        holder.updateCurrentControl(currentControl)
    }
}
