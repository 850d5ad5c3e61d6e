package com.galrenex.zigbee.config

/**
 * @description  紫外线指数配置信息,此设备本身没有组件，所以在Settings定义状态信息
 */
data class UltravioletIndexSettings(
    /**
     * 1个叠加字节，即1个十进制数
     * bit0-7 0~255  指出紫外线的范围的较大值
     */
    val ultravioletIndexRange: String
)
