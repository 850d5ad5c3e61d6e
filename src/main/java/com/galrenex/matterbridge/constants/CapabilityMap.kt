package com.galrenex.matterbridge.constants

import com.galrenex.matterbridge.model.Capability
import com.galrenex.matterbridge.model.capabilities.BrightnessSettings
import com.galrenex.matterbridge.model.capabilities.HumiditySettings
import com.galrenex.matterbridge.model.capabilities.LightModeSettings
import com.galrenex.matterbridge.model.capabilities.ModeComponent
import com.galrenex.matterbridge.model.capabilities.MotorClbSettings
import com.galrenex.matterbridge.model.capabilities.MultiPressComponent
import com.galrenex.matterbridge.model.capabilities.MultiPressSettings
import com.galrenex.matterbridge.model.capabilities.PercentageSettings
import com.galrenex.matterbridge.model.capabilities.PowerSettings
import com.galrenex.matterbridge.model.capabilities.PressSettings
import com.galrenex.matterbridge.model.capabilities.SwitchModeSettings
import com.galrenex.matterbridge.model.capabilities.TemperatureSettings
import com.galrenex.matterbridge.model.capabilities.ThermostatTargetSetpointComponent
import com.galrenex.matterbridge.model.capabilities.ThermostatTargetSetpointSettings
import com.galrenex.matterbridge.model.capabilities.ToggleComponent
import com.galrenex.matterbridge.model.capabilities.ToggleRelaySeparateSettings

/**
 * Shared Capability definitions for the bridge. Each first argument is the capability name string,
 * and the settings and component arguments hold the key names used inside that capability.
 * Changing a string changes what is matched or emitted, so keep them identical to what the other
 * side sends.
 */
object CapabilityMap {

    val power = Capability(
        "power",
        PowerSettings("lightOnDuration", "lightOffDuration")
    )

    val rssi = Capability("rssi")

    /**
     * The component strings are channel identifiers "1" to "4". Only the component slot is given,
     * so the settings slot keeps its default.
     */
    val toggle = Capability(
        "toggle",
        component = ToggleComponent("1", "2", "3", "4")
    )

    val percentage = Capability(
        "percentage",
        PercentageSettings("percentageRange")
    )

    val motorControl = Capability("motor-control")

    val motorReverse = Capability("motor-reverse")

    val motorClb = Capability(
        "motor-clb",
        MotorClbSettings("allOpenTimeOffset")
    )

    val temperature = Capability(
        "temperature",
        TemperatureSettings(
            "temperatureCalibration",
            "temperatureUnit",
            "temperatureRange",
            "reportSetting"
        )
    )

    val humidity = Capability(
        "humidity",
        HumiditySettings("humidityRange", "humidityCalibration", "reportSetting")
    )

    val brightness = Capability(
        "brightness",
        BrightnessSettings("range")
    )

    val lightMode = Capability(
        "light-mode",
        LightModeSettings(
            "rgbMode",
            "cctMode",
            "brightMode",
            "computerMode",
            "readMode",
            "nightLightMode",
            "partyMode",
            "leisureMode",
            "softMode",
            "colorfulMode"
        )
    )

    val contact = Capability("contact")

    /**
     * Only the component slot is named here. This capability carries a mode key and no settings.
     */
    val mode = Capability(
        "mode",
        component = ModeComponent("airConditionerMode")
    )

    /**
     * This definition fills both the settings and the component slot. The component names the eco,
     * auto and manual modes as their literal strings.
     */
    val thermostatTargetSetpoint = Capability(
        "thermostat-target-setpoint",
        ThermostatTargetSetpointSettings(
            "temperatureUnit",
            "temperatureRange",
            "temperatureReportPrecision",
            "weeklySchedule"
        ),
        ThermostatTargetSetpointComponent(
            "eco-mode",
            "auto-mode",
            "manual-mode"
        )
    )

    val horizontalSwing = Capability("horizontal-swing")

    val verticalSwing = Capability("vertical-swing")

    val windSpeed = Capability("wind-speed")

    /**
     * Six channel identifiers here, against four for toggle, so a multi-press device can expose up
     * to six buttons.
     */
    val multiPress = Capability(
        "multi-press",
        MultiPressSettings("actions"),
        MultiPressComponent("1", "2", "3", "4", "5", "6")
    )

    val press = Capability(
        "press",
        PressSettings("actions")
    )

    val relaySeparate = Capability("relay-separate")

    /**
     * This reuses ToggleComponent with the same four channels as toggle. The settings names hold
     * the supported channels and the capabilities disabled while this one is enabled.
     */
    val toggleRelaySeparate = Capability(
        "toggle-relay-separate",
        ToggleRelaySeparateSettings("supportedChannels", "disabledCapabilitiesWhenEnabled"),
        ToggleComponent("1", "2", "3", "4")
    )

    val colorTemperature = Capability("color-temperature")

    val colorRgb = Capability("color-rgb")

    val PM25 = Capability("pm25")

    val VOCIndex = Capability("voc-index")

    val barometricPressure = Capability("barometric-pressure")

    val illumination = Capability("illumination")

    val motion = Capability("motion")

    val waterLeak = Capability("water-leak")

    val smoke = Capability("smoke")

    val illuminationLevel = Capability("illumination-level")

    val tamperAlert = Capability("tamper-alert")

    val electricCurrent = Capability("electric-current")

    val electricPower = Capability("electric-power")

    val voltage = Capability("voltage")

    val occupancy = Capability("occupancy")

    val battery = Capability("battery")

    val co = Capability("co")

    val coNumeric = Capability("co@numeric")

    val switchMode = Capability(
        "switch-mode",
        SwitchModeSettings("supportedModes")
    )

}
