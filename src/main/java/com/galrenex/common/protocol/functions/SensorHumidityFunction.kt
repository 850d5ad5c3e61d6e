/*
 * Supplies a humidity reading flow and turns raw readings into text by dividing by a unit factor
 * and truncating to humScale decimals, which defaults to 1.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow
import java.math.BigDecimal
import java.math.RoundingMode

interface SensorHumidityFunction {
    /**
     * 保留小数点后几位
     */
    val humScale: Int get() = 1

    fun formatHumidity(value: Any?): String {
        if (value !is Number && value !is String) {
            return "--"
        }
        return try {
            val number = if (value is String) value.toFloat() else value as Number
            // The float's string form feeds BigDecimal and RoundingMode.DOWN truncates, so 45.67
            // with factor 1 gives "45.6"; an unparsable string throws and ends as "--".
            BigDecimal((number.toFloat() / currentHumidityThreshold).toString())
                .setScale(humScale, RoundingMode.DOWN)
                .toPlainString()
        } catch (e: Exception) {
            "--"
        }
    }

    fun getCurrentHumidity(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>?

    /**
     * 单位转换
     */
    val currentHumidityThreshold: Float
        get() = 1f
}
