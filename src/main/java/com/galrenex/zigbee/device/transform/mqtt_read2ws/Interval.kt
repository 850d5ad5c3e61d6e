package com.galrenex.zigbee.device.transform.mqtt_read2ws

// 内部数据类
internal data class Interval(

    val volume: Long,      // 体积/用量
    val duration: Int,     // 持续时间
    val startMs: Long,     // 开始时间的时间戳（毫秒）
    val endMs: Long,       // 结束时间的时间戳（毫秒）
    val channel: Int?      // 通道（可能无值）
)
