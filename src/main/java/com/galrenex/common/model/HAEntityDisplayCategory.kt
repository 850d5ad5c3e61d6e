/*
 * Maps device categories to readable display labels and turns a label back into its category. Each
 * constant stores its label in value, and fromValue searches the constants for that label, so the
 * labels act as the lookup keys and should stay unique.
 */
package com.galrenex.common.model

enum class HAEntityDisplayCategory(val value: String) {
    ON_OFF_PLUGIN_UNIT("On/Off Plug-in Unit"),
    DIMMABLE_LIGHT("Dimmable Light"),
    COLOR_TEMPERATURE_LIGHT("Color Temperature Light"),
    OCCUPANCY_SENSOR("Occupancy Sensor"),
    TEMPERATURE_SENSOR("Temperature Sensor"),
    CONTACT_SENSOR("Contact Sensor"),
    GENERIC_SWITCH("Generic Switch"),
    TEMPERATURE_SENSOR_HUMIDITY_SENSOR("Temperature Sensor Humidity Sensor"),
    THERMOSTAT("Thermostat"),
    WINDOW_COVERING("Window Covering"),
    POWER_SENSOR("Power Sensor"),
    CURRENT_SENSOR("Current Sensor"),
    VOLTAGE_SENSOR("Voltage Sensor"),
    GAS_SENSOR("Gas Sensor"),
    SMOKE_SENSOR("Smoke Sensor"),
    AIR_QUALITY_SENSOR("Air Quality Sensor"),
    CO_SENSOR("CO Sensor"),
    CO2_SENSOR("CO2 Sensor"),
    FAN("Fan"),
    WATER_LEAK_SENSOR("Water Leak Sensor"),
    PM25_SENSOR("PM25 Sensor"),
    ILLUMINANCE_SENSOR("Illuminance Sensor");

    companion object {
        /**
         * Matches on the display label, not the constant name. It must be exact and is
         * case-sensitive, so "Fan" gives FAN but "FAN" or null gives null.
         */
        fun fromValue(value: String?): HAEntityDisplayCategory? {
            return entries.find { it.value == value }
        }
    }
}
