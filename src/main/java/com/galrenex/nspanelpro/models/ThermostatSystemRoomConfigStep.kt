/*
 * Names the thermostat room setup steps, from entering a name to picking the execution device.
 */
package com.galrenex.nspanelpro.models

enum class ThermostatSystemRoomConfigStep {
    EnterName,
    SelectType,
    SelectTemperatureSource,
    SelectExecutionDevice
}
