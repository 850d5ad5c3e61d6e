package com.galrenex.nspanelpro.utils

/**
 * 将传入的值原样返回
 *
 * @param value 布尔值
 * @return 与输入值相同的布尔值
 */
suspend fun echoBoolean(value: Boolean): Boolean = value
