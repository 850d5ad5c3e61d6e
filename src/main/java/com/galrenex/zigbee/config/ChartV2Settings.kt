/*
 * Holds the three key strings that the chart-v2 capability lists as its settings.
 */
package com.galrenex.zigbee.config

data class ChartV2Settings(
    val power_consumption: String,
    val power_exported: String,
    val electric_cost: String
)
