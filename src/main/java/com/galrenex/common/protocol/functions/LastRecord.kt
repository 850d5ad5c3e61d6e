package com.galrenex.common.protocol.functions

/**
 * @LastRecord 最近⼀次同步记录，数据类型Jsonobject,包含以下属性：
startTime ：最近⼀次同步记录的开始时间，⽇历时间，例如：”2022-08-27 14:00”
endTime： 最近⼀次同步记录的截⽌时间，⽇历时间，例如：”2022-08-27 14:30”
volume ： Wirless 设备与模块的用水量，M3
volumeGal： Wirless 设备与模块的用水量，gal
*/
data class LastRecord(
    val startTime: String,
    val endTime: String,
    val volume: Int,
    val volumeGal: Int,
    val volumeImGal: Int = 0 // 默认值
)
