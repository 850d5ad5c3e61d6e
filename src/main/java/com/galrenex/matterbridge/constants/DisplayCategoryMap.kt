/*
 * Collects display category strings as compile-time constants. They are inlined at each use site
 * and can serve as when branches or annotation arguments. Changing a value alters every comparison
 * against it.
 */
package com.galrenex.matterbridge.constants

object DisplayCategoryMap {

    const val AIR_CONDITIONER = "airConditioner"
    const val AIR_QUALITY_SENSOR = "airQualitySensor"
    const val BUTTON = "button"
    const val CONTACT_SENSOR = "contactSensor"
    const val CO_SENSOR = "coSensor"
    const val CURTAIN = "curtain"
    const val ILLUMINATION_SENSOR = "illuminationSensor"
    const val LIGHT = "light"
    const val MOTION_SENSOR = "motionSensor"
    const val OCCUPANCY_SENSOR = "occupancySensor"
    const val PLUG = "plug"
    const val SMART_WATER_VALVE = "smartWaterValve"
    const val SMOKE_SENSOR = "smokeSensor"
    const val SWITCH = "switch"
    const val TEMPERATURE_AND_HUMIDITY_SENSOR = "temperatureAndHumiditySensor"
    const val WATER_LEAK_DETECTOR = "waterLeakDetector"

}
