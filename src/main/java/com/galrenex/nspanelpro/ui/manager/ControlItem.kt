/*
 * Common read-only shape for thermostat control entries, with payload and timestamp.
 */
package com.galrenex.nspanelpro.ui.manager

sealed interface ControlItem {
    val id: String
    val name: String
    val type: ThermostatControlType
    val payload: Any?
    val timestamp: Long
}
