/*
 * Carries five irrigation limits as plain strings, with no parsing or range checks.
 */
package com.galrenex.zigbee.config

data class IrrigationSettings (
    val volumeUnit :String,
    val supportedModes : String,
    val volumeRange : String,
    val timeRange : String,
    val cycleCountRange : String
)
