/*
 * Holds ecoMode, autoMode and manualMode as three separate string values.
 */
package com.galrenex.matterbridge.model.capabilities

data class ThermostatTargetSetpointComponent(
    val ecoMode: String,
    val autoMode: String,
    val manualMode: String
)
