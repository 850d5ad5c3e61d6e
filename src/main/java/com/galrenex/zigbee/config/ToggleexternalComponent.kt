package com.galrenex.zigbee.config

/**
 * @description  toggleexternal的Component的配置信息
 */
data class ToggleexternalComponent(

    /**
     * 内部开关zigbee短地址+#+执行操作+#+触发操作
     */
    val outlet1: String,
    /**
     * 内部开关zigbee短地址+#+执行操作+#+触发操作
     */
    val outlet2: String,
    /**
     * 内部开关zigbee短地址+#+执行操作+#+触发操作
     */
    val outlet3: String,
    /**
     * 内部开关zigbee短地址+#+执行操作+#+触发操作
     */
    val outlet4: String

)
