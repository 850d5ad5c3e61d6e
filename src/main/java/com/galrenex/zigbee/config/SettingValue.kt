package com.galrenex.zigbee.config

/**
 * Setting value configuration
 * 设置值配置数据类
 *
 * @property value 支持配置对象
 */
data class SettingValue(
    val value: SettingSupport?,
)
