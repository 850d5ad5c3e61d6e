/*
 * After a temperature unit change, refreshes the holder's temperature range, dashboard and trigger
 * info, unless the manager's current control is a DeviceControlItem.
 */
package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import android.util.Log

import com.galrenex.nspanelpro.ui.manager.DeviceControlItem
import com.galrenex.nspanelpro.ui.manager.ThermostatViewHolderManager

class TemperatureUnitUpdater(
    private val holder: ThermostatViewHolder
) {
    suspend fun invoke(temperatureUnit: Int) {
        val currentControl = ThermostatViewHolderManager.getCurrentControl()
        if (currentControl is DeviceControlItem) {
            return
        }
        Log.d("ThermostatViewHolder", "getTemperatureUnitFlow:getTemperatureUnitFlow $temperatureUnit")
        // Nothing is refreshed when the holder has no current control, and the unit value itself
        // is only logged.
        holder.getCurrentControl()?.let { control ->
            holder.updateTemperatureRange()
            holder.updateTempDashboard(control)
            holder.updateTriggerDeviceInfo(control.trigger, true)
        }
    }
}
