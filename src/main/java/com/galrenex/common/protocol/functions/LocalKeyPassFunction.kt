package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

/**
 * Exposes the most recent key press of a device, as a single read or as a stream.
 */
interface LocalKeyPassFunction {
    /**
     * 获取当前设备按下的开关键
     * @param onlineStatus 设备在线状态
     * @param thingId 设备ID
     * @return 当前设备按下的开关键
     */
    fun getLocalKeyPass(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): LocalKeyPass?

    /**
     * 获取当前设备按下的开关键 Flow
     * @param onlineStatus 设备在线状态
     * @param thingId 设备ID
     * @return 当前设备按下的开关键 Flow
     */
    fun getLocalKeyPassFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<LocalKeyPass?>?
}
