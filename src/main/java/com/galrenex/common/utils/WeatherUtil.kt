/*
 * Converts temperatures between Celsius and Fahrenheit and turns numbers into display strings. The
 * methods that return strings all go through formatTemperature, which formats with a printf
 * pattern and strips trailing zeros. The Float methods return numbers, and toFahrenheitInt builds
 * on toFahrenheit.
 */
package com.galrenex.common.utils

import java.util.Locale

import kotlin.math.roundToInt

object WeatherUtil {
    /**
     * 格式化温度字符串
     * @param format 格式化
     */
     fun formatTemperature(
        value: Number?,defaultValue:String = "",
        format:String = "%.2f"
    ): String {
        return  value?.let {
            // Locale.ENGLISH keeps the decimal point as '.', which the trims rely on: 25.0 gives
            // "25.00", then "25.", then "25", while 25.5 gives "25.5".
            String.format(Locale.ENGLISH, format ,it)
                .trimEnd('0')
                .trimEnd('.')
        }?:defaultValue
    }

    /**
     * 摄氏度转换成华氏度
     */
     fun celsiusToFahrenheit( celsius: Number?,defaultValue: String = "",
       format:String = "%.2f"):String {
           return celsius?.toFloat()?.let {
               val fahrenheit = it * 1.8 + 32
               formatTemperature(fahrenheit,format = format)
           }?:defaultValue
    }

    /**
     * 摄氏度转换成华氏度
     */
     fun celsiusToFahrenheit( celsius: String?,defaultValue: String = "",
       format:String = "%.2f"):String {
           // toFloatOrNull gives null on an empty or non-numeric string, so such input and null
           // both reach defaultValue.
           return celsius?.toFloatOrNull()?.let {
               val fahrenheit = it * 1.8 + 32

               formatTemperature(fahrenheit,format = format)
           }?:defaultValue
    }

    /**
     * 摄氏度转华氏度(取整)
     */
    fun toFahrenheitInt(value: Float): Int {
        val fahrenheit = toFahrenheit(value)
        return fahrenheit.roundToInt()
    }

    /**
     * 华氏度转摄氏度(取小数点后一位)
     */
    fun toCelsius(value: Float): Float {
        //保留小数点后一位
        val round = kotlin.math.round((value - 32f) / 1.8f * 10)
        // Rounds to tenths and then divides: 100F gives 68 / 1.8 * 10 = 377.8, which rounds to 378
        // and is returned as 37.8.
        return round / 10
    }

    /**
     * 摄氏度转华氏度(取小数点后一位)
     */
    fun toFahrenheit(value: Float): Float {
        return value * 1.8f + 32f
    }
}
