package com.galrenex.zigbee.config

/**
 * Power consumption settings
 * 电量消耗配置数据类
 *
 * @property resolution 分辨率
 * @property timeZoneOffset 时区偏移
 * @property uploadThresholdNode 上传阈值节点
 */
data class PowerconsumptionSettings(
    val resolution: String,
    val timeZoneOffset: String,
    val uploadThresholdNode: String,
)
