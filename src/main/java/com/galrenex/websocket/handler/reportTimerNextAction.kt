/*
 * Reports an empty next action for a device when none of the given scenes is one of its timer
 * scenes. This happens only if the device exists and its UI id maps to a protocol that supports
 * next-action reports; otherwise the function returns without reporting.
 */
package com.galrenex.websocket.handler

import android.content.Context
import android.util.Log

import com.galrenex.common.db.entity.LocalSceneEntity
import com.galrenex.common.protocol.functions.NextActionFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig

suspend fun reportTimerNextAction(
    context: Context,
    deviceid: String?,
    localSceneEntityList: List<LocalSceneEntity>,
) {
    // A null deviceid throws here, and an unknown device ends the call.
    val deviceData = DeviceRepository.getInstance(context)
        .getDeviceById(deviceid!!) ?: return
    val protocolFunction = UIIDCommonConfig.createProtocol(deviceData.uiId) as? NextActionFunction
    if (protocolFunction == null) {
        return
    }
    if (protocolFunction.isSupportNextActionReport()) {
        val timerLocalSceneList =
            localSceneEntityList.filter { it.relatedId.contains("${deviceid}_timer_") }
        Log.d(
            "UpdateHandler",
            "handleTimers localSceneEntityList:$localSceneEntityList "
        )
        // No timer scenes left for this device: report an empty next action
        if (timerLocalSceneList.isEmpty()) {
            // Passes 0 and an empty map to build the action, then hands the result to the
            // protocol's report handler.
            protocolFunction.buildNextAction(0, mapOf())
                .let { nextAction ->
                    protocolFunction.handleNextActionReport(deviceid!!, nextAction)
                }
        }
    }
}
