package com.galrenex.zigbee.config

/**
 * @description  智能水阀配置信息
 */
data class WaterValveScheduleSettings(
    val weather_based_adjustment: String
)
