/*
 * Sensor history contract exposing hourly readings as a list of doubles.
 */
package com.galrenex.common.protocol.functions

/**
 * 各种传感器的历史数据
 * */
interface HistoryData {
    val hourly: List<Double>
}
