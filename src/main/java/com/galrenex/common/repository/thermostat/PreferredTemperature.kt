package com.galrenex.common.repository.thermostat

/**
 * Pairs a temperature preference with one temperature value.
 */
data class PreferredTemperature(
    val preference: TemperaturePreference,
    val temperature: Double
)
