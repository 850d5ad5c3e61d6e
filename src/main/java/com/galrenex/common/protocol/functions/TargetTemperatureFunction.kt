/*
 * Declares how a device protocol exposes its target temperature, as a flow and as a snapshot, and
 * builds the parameter map for changing it. The per-mode getters return null unless an
 * implementation overrides them.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface TargetTemperatureFunction {
    fun getTargetTemperatureFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Float?>?
    fun getTargetTemperature(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Float?
    fun getManTargetTemperature(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Float? = null
    fun getBoostTargetTemperature(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Float? = null
    fun getAutoTargetTemperature(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Float? = null
    fun getEcoTargetTemperature(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Float? = null
    fun getTimerTargetTemperature(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Float? = null
    fun getChangeTargetTemperatureParams(value: Float): Map<String, Any?>
    val targetTemperatureThreshold: Float get() = 10F
    /**
     * With the default threshold of 10, the maximum is 10 * 35 = 350 and the minimum is 10 * 4 =
     * 40, so overriding the threshold rescales both bounds.
     */
    fun targetTemperatureMaxValue(thingID: String? = null) = targetTemperatureThreshold * 35
    fun targetTemperatureMinValue(thingID: String? = null) = targetTemperatureThreshold * 4
    /**
     * The default step is 0.5 whatever thingID is passed.
     */
    fun targetTemperatureStep(thingID: String? = null): Float = 0.5f
}
