/*
 * Supplies a nullable CO2 reading flow for an online status and thing ID; the alarm threshold
 * defaults to 1 unless overridden.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface SensorGasFunction {
    fun getCurrentCO2(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>?

    /**
     * 二氧化碳浓度告警的阈值
     */
    val currentCO2Threshold: Float
        get() = 1f
}
