/*
 * Exposes a device's power reading as an untyped, nullable flow, plus a threshold that defaults to
 * 1f unless overridden.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import kotlinx.coroutines.flow.Flow

interface PowerFunction {
    fun getPowerFlow(onlineStatus: OnlineStatus, thingID: String): Flow<*>?

    val currentPowerThreshold: Float
        get() = 1f
}
