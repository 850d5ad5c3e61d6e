package com.galrenex.zigbee.config

/**
 * Setting supported value
 * 设置支持值数据类
 *
 * @property supported 支持的值
 */
data class SettingSupport(
    val supported: Any?,
)
