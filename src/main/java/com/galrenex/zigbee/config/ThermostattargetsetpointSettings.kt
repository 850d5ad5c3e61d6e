/*
 * Bundles unit, range, report precision and weekly schedule as four strings; copy() changes one
 * field.
 */
package com.galrenex.zigbee.config

data class ThermostattargetsetpointSettings(
    val temperatureUnit: String,  // 温度单位
    val temperatureRange: String,  // 温度范围
    val temperatureReportPrecision: String,  // 温度报告精度
    val weeklySchedule: String  // 周计划
)
