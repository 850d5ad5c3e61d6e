package com.galrenex.zigbee.config

/**
 * @description toggleInching配置信息
 */
data class ToggleInchingSettings(
    /**
     * toggleInching控制模式和时间设置
     */
    val toggleInchingSetting: ToggleInchingSupport
)
