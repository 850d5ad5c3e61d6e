/*
 * Defines how a protocol reads switch state and builds command maps; only the flow and toggle must
 * be implemented, on/off defaults to a "switch" key, and the outlet and all-off builders throw
 * unless overridden.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface SwitchFunction {
    fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>?

    fun getToggleParams(thingID: String): Map<String, Any?>

    fun getTurnOnParams(thingID: String, outlet:Int): Map<String, Any?> {
        throw UnsupportedOperationException("getTurnOnParams is not implemented")
    }

    fun getTurnOnOffParams(thingID: String, turnOn: Boolean): Map<String, Any?> {
        // For example, turnOn true gives {switch=on}; thingID is not used here.
        return mapOf("switch" to if (turnOn) "on" else "off")
    }

    fun getTurnAllOffParams(thingID: String): Map<String, Any?> {
        throw UnsupportedOperationException("getTurnAllOffParams is not implemented")
    }

    fun isSupportThermostatSystemExecDevice(thingID: String): Boolean{
        return true
    }

    /**
     * 切换开关的二次确认弹窗
     */
    val confirmationHandler : SwitchToggleConfirmDialogHandler? get() = null
}
