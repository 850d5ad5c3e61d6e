package com.galrenex.common.service_manager

import com.galrenex.common.model.Antifrost
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.TemperatureUnit

/**
 * Contract model for creating or replacing one thermostat system config.
 */
data class ThermostatSystemInput(
    val id: String? = null,
    val name: String,
    val temperatureUnit: TemperatureUnit,
    val antifrost: Antifrost,
    val executionDevice: ExecutionDevice
)
