/*
 * Names numeric cluster IDs as Long values, the same type as the server and client cluster lists
 * kept for each endpoint.
 */
package com.galrenex.matterhub.config

enum class ClusterType (val value: Long) {
    ON_OFF(0x0006L),
    LEVEL(0x0008L),
    COLOR_CONTROL(0x0300L),
    DESCRIPTOR(0x001DL),
    BASIC_INFORMATION(0x0039L),
    TEMPERATURE_MEASUREMENT(0x0402L),
    RELATIVE_HUMIDITY_MEASUREMENT(0x0405L),
    BOOLEAN_STATE(0x0045L),
    OCCUPANCY_SENSING(0x0406L),
    SWITCH(0x003BL),
    ILLUMINANCE_MEASUREMENT(0x0400L),
}
