package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface ModeFunction {

    /**
     * 生成修改模式的参数
     */
    fun getChangeModeParams(thingID: String, mode: String): Map<String, Any?> {
        return emptyMap()
    }

    /**
     * 获取设备当前模式的 Flow 流
     * @param onlineStatus 设备在线状态
     * @param thingID 设备ID
     * @return 包含设备当前模式值的 Flow 流
     */
    fun getModeFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>?
}
