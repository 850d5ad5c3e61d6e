/*
 * Applies a changed trigger type in two steps: find the trigger device, then let startControl
 * build and send scenes derived from the repository's scene list for this control.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.thermostat.TempControl
import com.galrenex.common.repository.thermostat.utils.ThermostatUtils
import com.galrenex.common.repository.thermostat.utils.transformTempControl2TempControlScene

internal suspend fun ThermostatViewModel.setTriggerTypeAction(
    currentControl: TempControl,
    updatedControls: List<TempControl>
) {
    val triggerDevice = ThermostatUtils.getTriggerDevice(currentControl.id, mContext)

    // No trigger device means no scene can be built, so the call returns after logging.
    if (triggerDevice == null) {
        Logger.d(TAG, "handleSetManualTemperature: 找不到触发设备 ${currentControl.id}")
        return
    } else {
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
