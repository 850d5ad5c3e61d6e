/*
 * Groups per-outlet relay settings into one configuration.
 */
package com.galrenex.common.manager.hardware.relay

/**
 * 繼電器配置
 */
data class RelayConfig(
    val lockEnabled: Boolean = false,
    val startupConfig: List<StartupConfig>,
    val pulseConfig: List<PulseConfig>,
    val relaySeparations: List<RelaySeparation>? = null
) {
    /**
     * The first entry for the outlet decides; a null list or an absent outlet gives false.
     */
    fun enableRelaySeparation(outlet: Int): Boolean {
        return relaySeparations?.find { it.outlet == outlet }?.isEnabled ?: false
    }
}
