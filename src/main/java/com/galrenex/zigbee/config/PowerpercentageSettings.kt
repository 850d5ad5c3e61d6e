package com.galrenex.zigbee.config

/**
 * Power percentage settings
 * Power percentage 设置配置数据类
 *
 * @property powerPercentageRange Power percentage 范围
 */
data class PowerpercentageSettings(
    val powerPercentageRange: String,
)
