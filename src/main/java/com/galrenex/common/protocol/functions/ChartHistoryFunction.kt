/*
 * Follows the air quality chart history pattern. The suspend overload defers to the synchronous
 * one, which defaults to temperature and humidity, and getHistoryData returns null by default.
 */
package com.galrenex.common.protocol.functions

import android.content.Context

interface ChartHistoryFunction {
    suspend fun getSupportedHistoryTypes(context: Context, deviceId: String): List<HistoryType> {
        // 默认使用同步版本的结果
        return getSupportedHistoryTypes(deviceId)
    }
    
    fun getSupportedHistoryTypes(deviceId: String): List<HistoryType> {
        // 默认返回温湿度历史类型
        return listOf(HistoryType.TEMP, HistoryType.HUMI)
    }

    suspend fun getHistoryData(context: Context, deviceId: String): IHistoryResponse? {
        // 默认实现，子类可以覆盖来提供实际的数据请求
        return null
    }
}
