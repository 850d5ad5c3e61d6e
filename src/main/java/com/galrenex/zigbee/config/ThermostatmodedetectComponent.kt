/*
 * Groups humidity, temperature and pressure as three read-only strings, compared by value.
 */
package com.galrenex.zigbee.config

data class ThermostatmodedetectComponent(
    val humidity: String,  // 湿度
    val temperature: String,  // 温度
    val barometricPressure: String  // 大气压力
)
