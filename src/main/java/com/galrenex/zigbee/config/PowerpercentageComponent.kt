package com.galrenex.zigbee.config

/**
 * Power percentage component
 * Power percentage 组件配置数据类
 *
 * @property open 开启状态百分比
 * @property close 关闭状态百分比
 */
data class PowerpercentageComponent(
    val open: String,
    val close: String,
)
