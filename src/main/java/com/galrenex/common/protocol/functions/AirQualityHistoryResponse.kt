/*
 * History response for the air quality board, in which only pm2 and voc may be absent.
 */
package com.galrenex.common.protocol.functions

/**
 * 空气质量看板的历史数据响应接口
 * 包含温湿度、PM2.5、VOC 数据
 */
interface AirQualityHistoryResponse {
    val temperature: HistoryData
    val humidity: HistoryData
    val pm2: HistoryData?
    val voc: HistoryData?
}
