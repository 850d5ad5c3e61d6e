/*
 * Names numeric device type IDs as Long values, the same type as each endpoint's device type list.
 */
package com.galrenex.matterhub.config

enum class DeviceType (val value: Long) {
    /**
     * These literals need no L suffix because the Long parameter gives them Long type.
     */
    AGGREGATOR(0x000E),
    BRIDGE_NODE(0x0013),
    ON_OFF_PLUGIN_IN(0x010A),
    ON_OFF_LIGHT_SWITCH(0x0103),
    EXTENDED_COLOR_LIGHT(0x010D),
    COLOR_TEMPERATURE_LIGHT(0x010C),
    DIMMABLE_LIGHT(0x0101),
    ON_OFF_LIGHT(0x0100),
    TEMPERATURE_SENSOR(0x0302),
    CONTACT_SENSOR(0x0015),
    HUMIDITY_SENSOR(0x0307),
    OCCUPANCY_SENSOR(0x0107),
    LIGHT_SENSOR(0x0106),
    WIRELESS_KEY(0x000F),
}
