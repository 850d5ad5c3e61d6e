@file:JvmName("HomeHumitureFunctionKt")

package com.galrenex.common.protocol.functions

/**
 *  显示单个温度的传感器
 * */
val SINGLE_TEMP_SENSOR = listOf("DS18B20", "WTS01")

/**
 *  显示单个湿度的传感器
 * */
val SINGLE_HUMIDITY_SENSOR = listOf("MS01")
