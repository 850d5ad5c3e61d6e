package com.galrenex.zigbee.config

/**
 * All six fields are non-null Strings with no defaults, so every value must be passed when this is
 * built. Equality compares all six.
 */
data class ThermostatComponent(
    val adaptiveRecoveryStatus: String,  // 自适应恢复状态
    val thermostatMode: String,  // 恒温器模式
    val temperatureHysteresis: String,  // 温度滞后
    val relayOutput: String,  // 继电器输出
    val ntcSensor: String,  // NTC传感器
    val overheatProtection: String  // 过热保护
)
