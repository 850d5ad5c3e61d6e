/*
 * Pushes a control's new enable state by sending it through startControl, which builds the scene
 * list from the repository's scenes for that control and its trigger device, then runs extra
 * disable handling when needed.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.thermostat.TempControl
import com.galrenex.common.repository.thermostat.utils.ThermostatUtils
import com.galrenex.common.repository.thermostat.utils.transformTempControl2TempControlScene

internal suspend fun ThermostatViewModel.setEnableAction(
    currentControl: TempControl,
    updatedControls: List<TempControl>,
    // 是否使能
    enable: Boolean
) {
    val triggerDevice = ThermostatUtils.getTriggerDevice(currentControl.id, mContext)

    // Without a trigger device no scene can be built, so nothing is sent.
    if (triggerDevice == null) {
        Logger.d(TAG, "handleSetManualTemperature: 找不到触发设备 ${currentControl.id}")
        return
    } else {
        val result = startControl(
            currentControl = currentControl,
            updatedControls = updatedControls
        ) {
            transformTempControl2TempControlScene(
                currentControl,
                repository.getSceneListByTCId(currentControl.id),
                triggerDevice
            )
        }

        // Disable handling runs only after a successful send; a failed send or enable=true skips
        // it.
        if (result.isSuccess && !enable) {
            repository.disabledAction.handleDisabledOperation(currentControl.id)
        }
    }
}
