/*
 * Supplies a nullable speed flow for a thing and builds the parameter map that changes its speed.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface SpeedFunction {
    fun getSpeedFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>?

    fun getChangeSpeedParams(thingID: String, speed: Int): Map<String, Any?>
}
