/*
 * Gives illumination both as a nullable flow and as a direct nullable value for a thing; the unit,
 * in flow and direct form alike, defaults to "lux" whatever the status or thing.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

interface SensorIlluminationFunction {

    fun getIlluminationFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Float?>?

    fun getIllumination(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Float?

    /**
     * 获取光照单位
     */
    fun getIlluminationUnitFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String?> {
        return flowOf("lux")
    }

    fun getIlluminationUnit(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): String? {
        return "lux"
    }
}
