package com.galrenex.common.model

/**
 * Delayed arming settings.
 * @param enable Whether delayed arming is enabled.
 * @param timeSet Delay before arming takes effect.
 */
data class DelayArming(
    val enable: Boolean,
    val timeSet: Int
)
