package com.galrenex.zigbee.config

/**
 * Power Exported settings
 * Power Exported 设置配置数据类
 *
 * @property support_report_types 支持的上报类型
 */
data class PowerExportedSettings(
    val support_report_types: String,
)
