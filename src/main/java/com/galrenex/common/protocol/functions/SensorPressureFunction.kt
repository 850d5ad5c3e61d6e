/*
 * Supplies two pressure reading flows and turns raw readings into text: formatPressure divides by
 * a unit factor, then toFixedPressure truncates to the requested decimals.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow
import java.math.BigDecimal
import java.math.RoundingMode

interface SensorPressureFunction {
    fun getCurrentPressure(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>?

    fun getCurrentPressureM(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>?

    // 保留小数点位数
    fun toFixedPressure(value: Float, fixedNum: Int = 1): String {
        // Works on the float's shortest decimal text and truncates rather than rounds, e.g. 101.38
        // with one decimal gives "101.3".
        return BigDecimal(value.toString()).setScale(fixedNum, RoundingMode.DOWN).toPlainString()
    }

    /**
     * 单位转换
     */
    val currentPressureThreshold: Float
        get() = 1f

    fun formatPressure(value: Any?): String {
        // Null or any other type gives "--", and so does a string that fails to parse, through the
        // catch.
        if (value !is Number && value !is String) {
            return "--"
        }
        return try {
            val number = if (value is String) value.toFloat() else value as Number
            toFixedPressure(number.toFloat() / currentPressureThreshold)
        } catch (e: Exception) {
            "--"
        }
    }
}
