package com.galrenex.zigbee.config

/**
 * Each entry is "capability" or "capability:name". For example, "toggle:2" gives capability toggle
 * with name 2, and a bare name gives a null name. Text after a second colon is dropped.
 */
private fun capabilities(vararg names: String): List<ProfileCapability> = names.map {
    val parts = it.split(":")
    ProfileCapability(capability = parts[0], name = parts.getOrNull(1))
}

/**
 * The multi-channel sets list every channel and then the overall power capability.
 */
private val TOGGLES_2 = arrayOf("toggle:1", "toggle:2", CapabilityMap.power.name)
private val TOGGLES_3 = arrayOf("toggle:1", "toggle:2", "toggle:3", CapabilityMap.power.name)
private val TOGGLES_4 = arrayOf("toggle:1", "toggle:2", "toggle:3", "toggle:4", CapabilityMap.power.name)
/**
 * The metering set shared by the plug profiles 7020, 7021 and 7022.
 */
private val METERING = arrayOf(
    CapabilityMap.electricPower.name, CapabilityMap.voltage.name, CapabilityMap.electricCurrent.name,
    CapabilityMap.powerConsumption.name
)

/** Capabilities a device may lack without ruling a profile out. */
val OPTIONAL_CAPABILITIES: List<ProfileCapability> = capabilities(
    CapabilityMap.rssi.name, CapabilityMap.lqi.name, CapabilityMap.ota.name, CapabilityMap.identify.name,
    CapabilityMap.transmitPower.name, CapabilityMap.startUp.name, CapabilityMap.battery.name
)

/**
 * The profile table getProfileFromZigbee matches a joining device against: a device takes the uiid
 * of the profile whose capabilities it shares, preferring its own display category.
 */
val DEVICE_PROFILES: List<DeviceProfile> = listOf(
    DeviceProfile(1009, DisplayCategoryMap.plug, capabilities(CapabilityMap.power.name, CapabilityMap.rssi.name)),
    DeviceProfile(7005, DisplayCategoryMap.plug, capabilities(CapabilityMap.power.name, CapabilityMap.startUp.name, CapabilityMap.rssi.name)),
    DeviceProfile(7020, DisplayCategoryMap.plug, capabilities(CapabilityMap.power.name, *METERING, CapabilityMap.rssi.name)),
    DeviceProfile(7021, DisplayCategoryMap.plug, capabilities(*TOGGLES_2, *METERING, CapabilityMap.rssi.name)),
    DeviceProfile(7022, DisplayCategoryMap.plug, capabilities(*TOGGLES_3, *METERING, CapabilityMap.rssi.name)),
    DeviceProfile(1256, DisplayCategoryMap.switch_, capabilities(CapabilityMap.power.name, CapabilityMap.rssi.name)),
    DeviceProfile(2256, DisplayCategoryMap.switch_, capabilities(*TOGGLES_2, CapabilityMap.rssi.name)),
    DeviceProfile(3256, DisplayCategoryMap.switch_, capabilities(*TOGGLES_3, CapabilityMap.rssi.name)),
    DeviceProfile(4256, DisplayCategoryMap.switch_, capabilities(*TOGGLES_4, CapabilityMap.rssi.name)),
    DeviceProfile(7011, DisplayCategoryMap.switch_, capabilities(*TOGGLES_2, CapabilityMap.backlightLed.name, CapabilityMap.rssi.name)),
    DeviceProfile(7012, DisplayCategoryMap.switch_, capabilities(*TOGGLES_3, CapabilityMap.backlightLed.name, CapabilityMap.rssi.name)),
    DeviceProfile(7013, DisplayCategoryMap.switch_, capabilities(*TOGGLES_4, CapabilityMap.backlightLed.name, CapabilityMap.rssi.name)),
    DeviceProfile(1257, DisplayCategoryMap.light, capabilities(CapabilityMap.power.name, CapabilityMap.brightness.name)),
    DeviceProfile(1258, DisplayCategoryMap.light, capabilities(CapabilityMap.power.name, CapabilityMap.brightness.name, CapabilityMap.colorTemperature.name)),
    DeviceProfile(3258, DisplayCategoryMap.light, capabilities(CapabilityMap.power.name, CapabilityMap.brightness.name, CapabilityMap.colorTemperature.name, CapabilityMap.colorRgb.name)),
    DeviceProfile(1000, DisplayCategoryMap.button, capabilities(CapabilityMap.press.name, CapabilityMap.battery.name)),
    DeviceProfile(1002, DisplayCategoryMap.button, capabilities("multi-press:1", "multi-press:2", CapabilityMap.battery.name)),
    DeviceProfile(1003, DisplayCategoryMap.button, capabilities("multi-press:1", "multi-press:2", "multi-press:3", CapabilityMap.battery.name)),
    DeviceProfile(1004, DisplayCategoryMap.button, capabilities("multi-press:1", "multi-press:2", "multi-press:3", "multi-press:4", CapabilityMap.battery.name)),
    DeviceProfile(7039, DisplayCategoryMap.button, capabilities(CapabilityMap.multiPress.name, CapabilityMap.battery.name)),
    DeviceProfile(2026, DisplayCategoryMap.motionSensor, capabilities(CapabilityMap.motion.name, CapabilityMap.battery.name)),
    DeviceProfile(7002, DisplayCategoryMap.motionSensor, capabilities(CapabilityMap.motion.name, CapabilityMap.illuminationLevel.name, CapabilityMap.battery.name)),
    DeviceProfile(3026, DisplayCategoryMap.contactSensor, capabilities(CapabilityMap.contact.name, CapabilityMap.battery.name)),
    DeviceProfile(4026, DisplayCategoryMap.waterLeakDetector, capabilities(CapabilityMap.waterLeak.name, CapabilityMap.battery.name)),
    DeviceProfile(5026, DisplayCategoryMap.smoke_detector, capabilities(CapabilityMap.smoke.name, CapabilityMap.battery.name)),
    DeviceProfile(7037, DisplayCategoryMap.CO_SENSOR, capabilities(CapabilityMap.co.name, CapabilityMap.battery.name)),
    DeviceProfile(7014, DisplayCategoryMap.temperatureAndHumiditySensor, capabilities(CapabilityMap.temperature.name, CapabilityMap.humidity.name, CapabilityMap.battery.name)),
    DeviceProfile(7038, DisplayCategoryMap.temperatureAndHumiditySensor, capabilities(CapabilityMap.temperature.name, CapabilityMap.humidity.name, CapabilityMap.chart.name, CapabilityMap.battery.name)),
    DeviceProfile(7016, DisplayCategoryMap.occupancySensor, capabilities(CapabilityMap.occupancy.name, CapabilityMap.illuminationLevel.name)),
    DeviceProfile(7006, DisplayCategoryMap.curtain, capabilities(CapabilityMap.motorControl.name, CapabilityMap.percentage.name, CapabilityMap.motorClb.name)),
    DeviceProfile(7017, DisplayCategoryMap.thermostat, capabilities(CapabilityMap.thermostatTargetSetpoint.name, CapabilityMap.thermostatModeDetect.name, CapabilityMap.temperature.name, CapabilityMap.childLock.name, CapabilityMap.battery.name)),
    DeviceProfile(7047, DisplayCategoryMap.smartWaterValve, capabilities(CapabilityMap.power.name, CapabilityMap.irrigation.name, CapabilityMap.battery.name)),
    DeviceProfile(7048, DisplayCategoryMap.smartWaterValve, capabilities("power:1", "power:2", CapabilityMap.irrigation.name, CapabilityMap.battery.name)),
)

/**
 * Throws NoSuchElementException when the uiid is not in DEVICE_PROFILES, and that would fail while
 * this file's values initialise. Top-level values initialise in file order, so DEVICE_PROFILES
 * must stay declared above MODEL_PROFILES.
 */
private fun profile(uiid: Int): DeviceProfile = DEVICE_PROFILES.first { it.uiid == uiid }

/** Models whose uiid is known outright, as the feature configs list them per uiid. */
val MODEL_PROFILES: Map<String, DeviceProfile> = mapOf(
    "TRVZB" to profile(7017),
    "SNZB-01M" to profile(7039),
    "SWV-ZFU" to profile(7047),
    "SWV-ZFE" to profile(7047),
    "SWV-ZF2" to profile(7048),
    "SWV-ZF2E" to profile(7048),
    "SWV-ZF2U" to profile(7048),
)
