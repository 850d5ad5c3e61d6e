package com.galrenex.common.protocol.functions

/**
 * 空气质量看板支持的历史数据类型枚举
 */
enum class AirQualityHistoryType {
    /**
     * The enum constant names are used as they stand, so renaming them changes their identity.
     */
    TEMP,    // 温度
    HUMI,    // 湿度
    PM25,    // PM2.5
    TVOC     // TVOC
}
