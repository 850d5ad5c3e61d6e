/*
 * Sends a manually set temperature by finding the control's trigger device and giving startControl
 * a lambda that turns the repository's scenes for this control into thermostat scenes for that
 * device.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import android.util.Log
import com.galrenex.common.repository.thermostat.TempControl
import com.galrenex.common.repository.thermostat.utils.ThermostatUtils
import com.galrenex.common.repository.thermostat.utils.transformTempControl2TempControlScene

internal suspend fun ThermostatViewModel.setManualTemperatureAction(
    currentControl: TempControl,
    updatedControls: List<TempControl>
) {
    // 拿出触发设备， 然后下发控温
    val triggerDevice = ThermostatUtils.getTriggerDevice(currentControl.id, mContext)

    // A missing trigger device ends the call with only a log line, and nothing is sent.
    if (triggerDevice == null) {
        Log.d(TAG, "handleSetManualTemperature: 找不到触发设备 ${currentControl.id}")
        return
    } else {

        // The result of startControl is not checked here.
        startControl(
            currentControl = currentControl,
            updatedControls = updatedControls,
            getSceneList = {
                transformTempControl2TempControlScene(
                    currentControl,
                    repository.getSceneListByTCId(currentControl.id),
                    triggerDevice
                )
            }
        )
    }

}
