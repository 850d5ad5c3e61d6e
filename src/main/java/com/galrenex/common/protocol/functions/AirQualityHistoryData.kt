package com.galrenex.common.protocol.functions

/**
 * 空气质量看板的单条历史数据结构
 */
interface AirQualityHistoryData {
    /**
     * 每小时历史记录
     */
    val hourly: List<Double>
}
