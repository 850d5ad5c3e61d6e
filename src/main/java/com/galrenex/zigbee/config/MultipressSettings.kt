package com.galrenex.zigbee.config

/**
 * Multipress settings
 * Multipress 设置配置数据类
 *
 * @property actions 支持的动作
 */
data class MultipressSettings(
    val actions: String,
)
