/*
 * Pushes one room runtime status snapshot through the activity's view updaters in a fixed order,
 * logging the snapshot first.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import android.util.Log

import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.common.model.ThermostatRoomType

internal fun ThermostatSystemRoomActivity.applyRoomStatus(status: ThermostatRoomRuntimeStatus) {
    Log.d("ThermostatSystemRoomActivity", "Room status updated: $status")
    
    updateCurrentTemperature(status.currentTemp)
    updateHumidity(status.supportHumidity, status.humidity)
    updateButtonState(status.mode, status.isBoostMode)
    updateEnabledByMode(status)
    // Rooms of type SensorVirtualSwitch skip the work-state update; every other room type passes
    // the TRV work state and the on flag.
    if (roomEntity.type != ThermostatRoomType.SensorVirtualSwitch) {
        updateWorkState(status.trvWorkState, status.isOn)
    }
    updateSeekBarState(status.targetTemp, status.execDeviceOnline, status.trvFault)
    updateLastSyncTime(status.tempSourceOnline, status.lastTempUpdateTime)
    handleRetryNotification(status)
    // The boost flag feeds three updaters: the button state above, this boost button and the timer
    // tips below.
    updateBoostButton(status.isBoostMode)
    updateTimerTips(status.isBoostMode, status.mode.name, status.boostEndTime)
}
