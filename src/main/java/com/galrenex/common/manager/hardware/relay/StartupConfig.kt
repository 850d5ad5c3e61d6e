package com.galrenex.common.manager.hardware.relay

/**
 * 開機狀態配置
 */
data class StartupConfig(
    val outlet: Int,
    val startupMode: StartupMode
)
