/*
 * Sends a Celsius manual target temperature for this room to the thermostat system service, then
 * logs the request.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import android.util.Log

import com.galrenex.nspanelpro.utils.requireThermostatSystemService

/**
 * 发送手动模式下的目标温度
 *
 * @param valueC 摄氏度
 */
internal suspend fun ThermostatSystemRoomActivity.sendManualTargetTemperature(valueC: Float): Int {
    requireThermostatSystemService().setManualTargetTemperature(
        systemId = roomEntity.systemId, 
        roomId = roomId, 
        targetTempC = valueC
    )
    // The returned Int is the result of Log.d, not of the service call.
    return Log.d("ThermostatSystemRoomActivity", "更新手动模式目标温度: roomId=${roomId}, targetTemp=$valueC")
}
