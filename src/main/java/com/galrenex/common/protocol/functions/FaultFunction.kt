/*
 * Exposes a device's fault state both as a stream chosen by online status and as a direct one-off
 * read.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface FaultFunction {

    fun getFaultStateFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String
    ): Flow<Any?>?

    /**
     * 获取报错状态
     * */
    fun getFaultState(thingId: String):Any?
}
