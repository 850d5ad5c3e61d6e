/*
 * Holds one irrigation run's times as text, its volume and an optional unit.
 */
package com.galrenex.common.protocol.uiids

data class IrrigationInfo(
    val lastIrrigationTime: String,
    val endIrrigationTime: String,
    val volume: Int,
    val volumeUnit: String? = null
)
