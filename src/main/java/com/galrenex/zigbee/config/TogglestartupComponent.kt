package com.galrenex.zigbee.config

/**
 * @description  startupComponent配置信息
 */
data class TogglestartupComponent(
    /**
     * 恢复模式的时候，需要配置的具体outlet状态信息；最多4个outlet
     */
    val outlet1: String,
    /**
     * 恢复模式的时候，需要配置的具体outlet状态信息；最多4个outlet
     */
    val outlet2: String,
    /**
     * 恢复模式的时候，需要配置的具体outlet状态信息；最多4个outlet
     */
    val outlet3: String,
    /**
     * 恢复模式的时候，需要配置的具体outlet状态信息；最多4个outlet
     */
    val outlet4: String

)
