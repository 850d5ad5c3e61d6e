package com.galrenex.common.protocol.functions

/**
 * 历史数据类型
 * */
enum class HistoryType {
    /** 温度数据 */
    TEMP,
    /** 湿度数据 */
    HUMI,
    /** PM2.5数据 */
    PM25 ,
    /** 挥发性有机化合物数据 */
    TVOC,

    /** 光照数据 */
    ILLUMINANCE
}
