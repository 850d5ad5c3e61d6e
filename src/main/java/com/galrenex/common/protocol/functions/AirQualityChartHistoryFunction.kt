/*
 * Air quality chart history capability. The suspend getSupportedHistoryTypes falls back to the
 * synchronous overload, which defaults to temperature and humidity. getHistoryData returns null
 * unless overridden.
 */
package com.galrenex.common.protocol.functions

import android.content.Context

import com.galrenex.common.protocol.api.GetAirQualityHistoryResponse

interface AirQualityChartHistoryFunction {
    suspend fun getSupportedHistoryTypes(context: Context, deviceId: String): List<AirQualityHistoryType> {
        // 默认使用同步版本的结果
        return getSupportedHistoryTypes(deviceId)
    }
    
    fun getSupportedHistoryTypes(deviceId: String): List<AirQualityHistoryType> {
        // 默认返回温湿度历史类型
        return listOf(AirQualityHistoryType.TEMP, AirQualityHistoryType.HUMI)
    }

    suspend fun getHistoryData(context: Context, deviceId: String): GetAirQualityHistoryResponse? {
        // 默认实现，子类可以覆盖来提供实际的数据请求
        return null
    }
}
