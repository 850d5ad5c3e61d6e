/*
 * Holds an optional list of per-day power values and an optional total power value.
 */
package com.galrenex.common.repository.energy

data class Summary(
    val dayPower: List<Float>?,
    val totalPower: Number?
)
