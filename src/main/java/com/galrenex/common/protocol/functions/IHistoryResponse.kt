/*
 * Groups optional temperature, humidity, pressure and illumination histories; pressure defaults to
 * null.
 */
package com.galrenex.common.protocol.functions

/**
 * 历史数据接口
 * */
interface IHistoryResponse {

    val tempHistory: HistoryData?
    val humHistory: HistoryData?
    val pressureHistory: HistoryData? get() = null
    val illuminationInfo: HistoryData?
}
