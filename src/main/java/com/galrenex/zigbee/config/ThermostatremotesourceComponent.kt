/*
 * Pairs a bind status with a temperature, both kept as plain strings.
 */
package com.galrenex.zigbee.config

data class ThermostatremotesourceComponent(
    val bindStatus: String,  // 绑定状态
    val temp: String  // 温度
)
