package com.galrenex.zigbee.config

/**
 * @description  设备扩展配置信息
 */
data class ToggleexternalSettings(

    /**
     * 扩展支持能力,bitmap:只能有一位是1
     * bit0: 该设备时外部触发，用于toggle类型开关的双控，支持同时需要指定toggle的outlet。
     *  1:外部触发，0:内部触发
     * 指定源设备的deviceid：指定toggle的outlet1/outlet2/outlet3/outlet4
     */
    val supportedCapabilities: String

)
