package com.galrenex.zigbee.config

/**
 * Percentage settings
 * Percentage 设置配置数据类
 *
 * @property percentageRange 百分比范围
 */
data class PercentageSettings(
    val percentageRange: String,
)
