/*
 * Declares the breaker phase count as a non-null flow of PhaseDataList and as a single value.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager

import kotlinx.coroutines.flow.Flow

interface BreakerFunction {
    fun getPhasesNumberFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<PhaseDataList>

    fun getPhasesNumber(onlineStatus: DeviceStatusManager.OnlineStatus,
                        thingID: String
    ): Any? {
        // Implementations that do not override this report 0.
        return 0
    }
}
