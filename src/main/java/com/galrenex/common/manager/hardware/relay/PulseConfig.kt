package com.galrenex.common.manager.hardware.relay

/**
 * 繼電器脈沖配置
 *
 * @param pulse pulse bool type
 * @param width 脈衝間隔時間
 * @param outlet relay number
 */
data class PulseConfig(
    val pulse: Boolean,
    val width: Int,
    val outlet: Int
)
