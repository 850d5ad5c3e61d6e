/*
 * Wraps one supported-modes string in an immutable data class compared by value.
 */
package com.galrenex.zigbee.config

data class ThermostatSettings(
    val supportedModes: String  // 支持的模式
)
