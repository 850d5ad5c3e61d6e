/*
 * Supplies a temperature reading flow, formats readings by dividing by a unit factor and
 * truncating with toFixed, and lets a protocol map a scene temperature and name its status key.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow
import java.math.BigDecimal
import java.math.RoundingMode

interface SensorTemperatureFunction {
    fun getCurrentTemperature(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>?

    //保留小数点后几位
    fun toFixed(value: Float, fixedNum: Int = 1): String {
        // RoundingMode.DOWN truncates toward zero, so -3.45 with one decimal gives "-3.4", not
        // "-3.5".
        return BigDecimal(value.toString()).setScale(fixedNum, RoundingMode.DOWN)
            .toPlainString()
    }

    /**
     * 单位转换
     */
    val currentTemperatureThreshold: Float
        get() = 1f

    fun formatTemperature(value: Any?): String {
        if (value !is Number && value !is String) {
            return "--"
        }

        return try {
            // A string such as "25.0" is parsed to a float first; a failed parse ends as "--".
            val number = if (value is String) value.toFloat() else value as Number
            toFixed(number.toFloat() / currentTemperatureThreshold)
        } catch (e: Exception) {
            "--"
        }
    }


    fun getServerSceneTemperature(value: Number): Number?



    val temperatureKey: String
}
