package com.galrenex.zigbee.config

/**
 * Each of the five modes holds its own String. None of them may be omitted or null.
 */
data class ThermostattargetsetpointComponent(
    val ecoMode: String,  // 节能模式
    val autoMode: String,  // 自动模式
    val manualMode: String,  // 手动模式
    val boostMode: String,  // 升压模式
    val timerMode: String  // 定时器模式
)
