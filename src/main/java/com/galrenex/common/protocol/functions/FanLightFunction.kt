/*
 * Streams a device's switch state and combined fan-light status. The fan-speed and outlet turn-on
 * builders throw UnsupportedOperationException unless an implementation overrides them, so they
 * work only on protocols that do.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface FanLightFunction {

    fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>?

    fun getFanLightStatusFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>?


    /**
     * 获取风扇调速参数
     * */
    fun getChangeSpeedParams(speed: Int):Map<String, Any?> {
        throw UnsupportedOperationException("getTurnOnParams is not implemented")
    }

    /**
     * 获取开启通道数据
     * */
    fun getTurnOnParams(thingID: String, outlet: Int):Map<String, Any?>? {
        throw UnsupportedOperationException("getTurnOnParams is not implemented")
    }

}
