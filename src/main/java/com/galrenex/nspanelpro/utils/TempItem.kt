package com.galrenex.nspanelpro.utils

/**
 * 定义温度项的数据结构。
 * @param rawValue 原始温度值。
 * @param value 当前单位下的数值。
 * @param displayValue 格式化后的显示字符串。
 */
data class TempItem(val rawValue: Float, val value: Float, val displayValue: String)
