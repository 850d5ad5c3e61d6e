package com.galrenex.matterhub.config

/**
 * Attribute ids repeat across clusters (ON_OFF, BRIGHT, HUE all 0x0000), so a value only means
 * something with its cluster, and valueOf-style lookup by value alone is ambiguous.
 */
enum class AttributeType (val value: Long) {
    /*  on off cluster */
    ON_OFF(0x0000L),

    /* level cluster */
    BRIGHT(0x0000L),
    MIN_BRIGHT(0x0002L),
    MAX_BRIGHT(0x0003L),

    /*  color control cluster */
    HUE(0x0000L),
    SATURATION(0x0001L),
    COLOR_MODE(0x0008L),
    CURRENT_X(0x0003L),
    CURRENT_Y(0x0004L),
    COLOR_TEMPERATURE_MIREDS(0x0007L),
    /**
     * The max mireds id is above the min one, so do not assume declaration order matches id order.
     */
    COLOR_TEMPERATURE_MAX_MIREDS(0x400CL),
    COLOR_TEMPERATURE_MIN_MIREDS(0x400BL),

    /* descriptor cluster */
    PARTS_LIST(0x0003L),

    /* bridged cluster */
    REACHABLE(0x0011L),

    /* temperature measurement cluster */
    MEASURED_VALUE(0x0000L),
    MIN_MEASURED_VALUE(0x0001L),
    MAX_MEASURED_VALUE(0x0002L),

    /* boolean state cluster */
    STATE_VALUE(0x0000L),

    /* occupancy sensing cluster */
    OCCUPANCY(0x0000L),
    OCCUPANCY_SENSING_TYPE(0x0001L),
    OCCUPANCY_SENSING_TYPE_BITMAP(0x0002L),

    /* switch cluster */
    NUMBER_OF_POSITIONS(0x00000000L),
    CURRENT_POSITION(0x00000001L),
    MULTI_PRESS_MAX(0x00000002L),


    /* illuminance measurement cluster */
    LIGHT_SENSOR_TYPE(0x00000004L),
}
