/*
 * Names topic filters for availability, config, action and state traffic at global, system and
 * room scope.
 */
package com.galrenex.thermostatsystem.manager

internal enum class ThermostatSubTopic(val topic: String) {
    PLUGIN_AVAILABILITY("cube-thermostat/availability"),
    GLOBAL_CONFIG_RESULT("cube-thermostat/config-result"),

    /**
     * Each + matches one topic level, so one filter covers every system.
     */
    SYSTEM_CONFIG_RESULT("cube-thermostat/+/config-result"),
    SYSTEM_ACTION("cube-thermostat/+/action"),
    SYSTEM_ACTION_RESULT("cube-thermostat/+/action-result"),
    SYSTEM_STATE("cube-thermostat/+/state"),

    /**
     * Room filters hold two such levels, system then room.
     */
    ROOM_CONFIG("cube-thermostat/+/room/+/config"),
    ROOM_CONFIG_RESULT("cube-thermostat/+/room/+/config-result"),
    ROOM_ACTION("cube-thermostat/+/room/+/action"),
    ROOM_ACTION_RESULT("cube-thermostat/+/room/+/action-result"),
    ROOM_STATE("cube-thermostat/+/room/+/state"),
}
