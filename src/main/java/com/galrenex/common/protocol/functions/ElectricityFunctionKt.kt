/*
 * Decodes a hex reading into a decimal string, returning null for short or non-hex input.
 */
@file:JvmName("ElectricityFunctionKt")

package com.galrenex.common.protocol.functions

/**
 * 6字符（十六进制） -> 数值字符串
 * 前4位为整数部分，后2位为小数部分
 * 解析失败返回null
 */
fun parseElectricityData6Char(str: String): String? {
    return try {
        require(str.length >= 6) { "Input string must be at least 6 characters long" }
        val integerPart = str.substring(0, 4).toInt(16)
        // Example: "0A1F05" gives integer 2591 and fraction "05", so "2591.05"; characters past
        // the sixth are ignored.
        val decimalPart = str.substring(4, 6).toInt(16).toString().padStart(2, '0')
        "$integerPart.$decimalPart"
    } catch (e: Exception) {
        println("Parse error for: $str")
        null
    }
}
