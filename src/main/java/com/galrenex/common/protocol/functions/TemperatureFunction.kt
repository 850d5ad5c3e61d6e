/*
 * Exposes a device's current temperature as a flow and a snapshot, both typed Any?, and builds the
 * map for changing it.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface TemperatureFunction {
    fun getTemperatureFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>?
    fun getTemperature(thingID: String): Any?
    fun getChangeTemperatureParams(thingID: String, temperature: Any): Map<String, Any?>
}
