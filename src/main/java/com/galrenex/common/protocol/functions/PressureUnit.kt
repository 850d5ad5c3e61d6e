package com.galrenex.common.protocol.functions

/**
 * 气压的单位
 */
enum class PressureUnit(val value: String) {
    // 毫米汞柱
    MmHg("mmHg"),
    // 百帕斯卡
    HPa("hPa")
}
