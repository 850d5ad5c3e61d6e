package com.galrenex.common.service_manager

/**
 * Lightweight runtime status for one configured thermostat system.
 */
data class ThermostatSystemRuntimeStatus(
    val systemId: String,
    val connectivity: String,
    val actuatorOn: Boolean
)
