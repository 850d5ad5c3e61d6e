/*
 * Supplies PM2.5 and PM10 reading flows for a thing, each with an alarm threshold defaulting to 1,
 * plus a flow telling whether PM10 thresholds are supported.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** 协议关于PM传感器的抽象 */
interface SensorPollutantFunction {
    fun getCurrentPM25(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>?

    /**
     * pm25浓度告警的阈值
     */
    val currentPM25Threshold: Float
        get() = 1f

    /**
     * 是否支持pm10
     */
    fun isSupportPm10ThresholdFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Boolean> {
        // Unless overridden, PM10 support is reported as a single false value.
        return flowOf(false)
    }

    fun getCurrentPM10(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>?

    /**
     * pm10浓度告警的阈值
     */
    val currentPM10Threshold: Float
        get() = 1f
}
