/*
 * Declares the atmosphere light capability: mode and switch flows chosen by online status, plus
 * builders for the parameter maps that toggle the light or set an integer mode.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager

import kotlinx.coroutines.flow.Flow

interface AtmosphereLightFunction {
    fun getLightModeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Int?>?

    fun getLightSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String>?
    fun getLightToggleParams(thingID: String): Map<String, Any?>

    /**
     * 设置情景模式参数
     */
    fun changeLightMode(mode: Int):Map<String, Any?>
}
