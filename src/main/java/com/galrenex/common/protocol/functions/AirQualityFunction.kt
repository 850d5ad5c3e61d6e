/*
 * Declares flows of PM2.5 and VOC readings for a device, chosen by its online status. Either flow
 * may be null.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager

import kotlinx.coroutines.flow.Flow

interface AirQualityFunction {
    fun getPm2Flow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Number?>?

    fun getVocFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Number?>?
}
