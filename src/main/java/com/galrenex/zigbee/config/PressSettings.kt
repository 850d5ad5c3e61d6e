package com.galrenex.zigbee.config

/**
 * Press settings
 * Press 设置配置数据类
 *
 * @property actions 支持的动作
 */
data class PressSettings(
    val actions: String,
)
