package com.galrenex.zigbee.config

/**
 * Power settings
 * Power 设置配置数据类
 *
 * @property lightOnDuration 灯亮持续时间
 * @property lightOffDuration 灯灭持续时间
 */
data class PowerSettings(
    val lightOnDuration: String,
    val lightOffDuration: String,
)
