/*
 * Declares meter data flows selected by online status, either for the whole device or for one
 * named channel. Each may be null.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager

import kotlinx.coroutines.flow.Flow

interface AmmeterFunction {
    fun getDataFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>?
    fun getChannelDataFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        channel: String
    ): Flow<Any?>?
}
