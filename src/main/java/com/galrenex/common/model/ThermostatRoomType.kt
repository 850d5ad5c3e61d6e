/*
 * Lists the three kinds of thermostat room, which decide how heating is detected.
 */
package com.galrenex.common.model

enum class ThermostatRoomType {
    TRV,
    SensorSwitch,
    SensorVirtualSwitch
}
