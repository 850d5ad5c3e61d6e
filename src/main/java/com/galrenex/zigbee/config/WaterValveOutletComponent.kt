package com.galrenex.zigbee.config

/**
 * @description  智能水阀组件配置模型
 */
data class WaterValveOutletComponent(
    /**
     * 计划0  （4个叠加字节，即8个十进制数）
     * 32位bitmap，目前仅使用bit0 表示计划的使能和禁用
     */
    val outlet1: String,
    /**
     * 计划1（4个叠加字节，即8个十进制数）
     * 32位bitmap，目前仅使用bit0 表示计划的使能和禁用
     */
    val outlet2: String
)
