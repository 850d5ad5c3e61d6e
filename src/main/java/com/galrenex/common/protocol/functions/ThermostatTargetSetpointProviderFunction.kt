/*
 * Streams a device's current target setpoint for the given online status, as a non-null flow whose
 * values may be null.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface ThermostatTargetSetpointProviderFunction {
    fun getCurrentTargetSetpointFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<Float?>
}
