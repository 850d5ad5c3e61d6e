/*
 * Reports two booleans per device: whether threshold protection is set, and its current state.
 * Each one is available as a flow to observe and as a one-off read for the given online status.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface ThresholdProtectedFunction {
    fun getThresholdProtectedSetFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<Boolean>

    fun getThresholdProtectedSet(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Boolean

    fun getThresholdProtectedStateFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<Boolean>

    fun getThresholdProtectedState(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Boolean
}
