package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

/**
 * 灯光冷暖選擇 能力集
 */
interface LightTemperatureTypeFunction {
    /**
     * 觀察灯光冷暖的状态
     * 低危：0 （冷）
     * 高危：1（暖）
     * @param onlineStatus 在線狀態
     * @param thingID 設備號
     * @return 灯光冷暖 Flow，返回值可能为 different types
     */
    fun getLightTemperatureTypeFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>?

    /**
     * 修改设备的灯光冷暖
     * @param thingID 設備號
     * @param type ：0 （冷） or 1（暖）
     * @return 灯光冷暖 的Params
     */
    fun getLightTemperatureTypeParams(thingID: String, type: String): Map<String, Any>?
}
