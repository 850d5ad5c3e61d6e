/*
 * Builds TemperatureData, using null fields when the pair is null.
 */
package com.galrenex.thermostatsystem.manager

internal fun createTemperatureData(
    pair: Pair<Float?, Long?>?,
    value: Float?
) = ThermostatSystemStatusManager.TemperatureData(pair?.first, value, pair?.second)
