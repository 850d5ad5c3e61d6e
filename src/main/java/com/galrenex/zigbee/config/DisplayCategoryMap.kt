/*
 * Names category strings as compile-time constants, so each value is inlined where it is used.
 * Several constants share or resemble values, so code compares the strings, not the constant
 * names.
 */
package com.galrenex.zigbee.config

object DisplayCategoryMap {
    const val light = "light"
    const val switch_ = "switch"
    const val curtain = "curtain"
    const val plug = "plug"
    const val smoke_detector = "smokeDetector"
    const val temperatureAndHumiditySensor = "temperatureAndHumiditySensor"
    const val waterLeakDetector = "waterLeakDetector"
    const val motionSensor = "motionSensor"
    const val contactSensor = "contactSensor"
    const val button = "button"
    const val air_quality_sensor = "airQualitySensor"
    /**
     * Same string as air_quality_sensor, so either constant matches an airQualitySensor category.
     */
    const val airQualitySensor = "airQualitySensor"
    const val sensor = "sensor"
    const val thermostat = "thermostat"
    const val humiditySensor = "humiditySensor"
    const val temperatureSensor = "temperatureSensor"
    const val occupancySensor = "occupancySensor"
    const val illuminationSensor = "illuminationSensor"
    const val repeater = "repeater"
    const val smartWaterValve = "smartWaterValve"  // 智能水阀
    /**
     * Distinct from smoke_detector: "smokeSensor" and "smokeDetector" never compare equal.
     */
    const val SMOKE_SENSOR = "smokeSensor"
    const val CO_SENSOR = "coSensor"
    const val siren = "siren"  // 声光报警器
}
