/*
 * Holds one shared Capability instance per capability id, so other code can refer to a capability
 * through a property instead of retyping its id string. Each entry passes the id string first. It
 * can then pass a settings object and a component object, whose types fill the first two type
 * parameters. Entries that carry neither use Nothing in those slots and give only the id. Every
 * entry here leaves the third type parameter as Nothing.
 */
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
 * As a Kotlin object, all these properties are initialised together on first access to any member,
 * and every caller gets the same instances.
 */
object CapabilityMap {

    /**
     * PowerSettings receives the two strings shown. The component slot is Nothing, so no component
     * argument is given.
     */
    val power = Capability<PowerSettings, Nothing, Nothing>(
        "power",
        PowerSettings("lightOnDuration", "lightOffDuration")
    )

    /**
     * Only the id is passed, so this call depends on the Capability constructor accepting the id
     * alone for entries with no settings or component.
     */
    val rssi = Capability<Nothing, Nothing, Nothing>("rssi")

    /**
     * The named component argument skips the settings slot, which stays Nothing.
     * toggleRelaySeparate builds its own ToggleComponent with the same four strings, "1" to "4".
     */
    val toggle = Capability<Nothing, ToggleComponent, Nothing>(
        "toggle",
        component = ToggleComponent("1", "2", "3", "4")
    )

    /**
     * Percentage and brightness each pass a single range string, under different names
     * ("percentageRange" and "range").
     */
    val percentage = Capability<PercentageSettings, Nothing, Nothing>(
        "percentage",
        PercentageSettings("percentageRange")
    )

    val motorControl = Capability<Nothing, Nothing, Nothing>("motor-control")

    val motorReverse = Capability<Nothing, Nothing, Nothing>("motor-reverse")

    val motorClb = Capability<MotorClbSettings, Nothing, Nothing>(
        "motor-clb",
        MotorClbSettings("allOpenTimeOffset")
    )

    /**
     * The strings are passed positionally, so their order must match the TemperatureSettings
     * constructor. "reportSetting" is the fourth argument here but the third in humidity.
     */
    val temperature = Capability<TemperatureSettings, Nothing, Nothing>(
        "temperature",
        TemperatureSettings(
            "temperatureCalibration",
            "temperatureUnit",
            "temperatureRange",
            "reportSetting"
        )
    )

    val humidity = Capability<HumiditySettings, Nothing, Nothing>(
        "humidity",
        HumiditySettings("humidityRange", "humidityCalibration", "reportSetting")
    )

    val brightness = Capability<BrightnessSettings, Nothing, Nothing>(
        "brightness",
        BrightnessSettings("range")
    )

    /**
     * Ten mode strings are passed positionally, so adding or reordering one has to follow the
     * LightModeSettings parameter order.
     */
    val lightMode = Capability<LightModeSettings, Nothing, Nothing>(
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

    val contact = Capability<Nothing, Nothing, Nothing>("contact")

    /**
     * Like toggle, this passes only a component, by name, leaving settings as Nothing.
     */
    val mode = Capability<Nothing, ModeComponent, Nothing>(
        "mode",
        component = ModeComponent("airConditionerMode")
    )

    /**
     * This is one of three entries that fill both settings and component, which are passed
     * positionally as the second and third arguments. "temperatureUnit" and "temperatureRange" are
     * the same strings that temperature passes.
     */
    val thermostatTargetSetpoint = Capability<ThermostatTargetSetpointSettings, ThermostatTargetSetpointComponent, Nothing>(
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

    val horizontalSwing = Capability<Nothing, Nothing, Nothing>("horizontal-swing")

    val verticalSwing = Capability<Nothing, Nothing, Nothing>("vertical-swing")

    val windSpeed = Capability<Nothing, Nothing, Nothing>("wind-speed")

    /**
     * MultiPressComponent gets six strings, "1" to "6", two more than ToggleComponent. The
     * "actions" settings string is also used by press.
     */
    val multiPress = Capability<MultiPressSettings, MultiPressComponent, Nothing>(
        "multi-press",
        MultiPressSettings("actions"),
        MultiPressComponent("1", "2", "3", "4", "5", "6")
    )

    val press = Capability<PressSettings, Nothing, Nothing>(
        "press",
        PressSettings("actions")
    )

    val relaySeparate = Capability<Nothing, Nothing, Nothing>("relay-separate")

    /**
     * The ToggleComponent here is a separate instance from toggle's, though it is built from the
     * same values.
     */
    val toggleRelaySeparate = Capability<ToggleRelaySeparateSettings, ToggleComponent, Nothing>(
        "toggle-relay-separate",
        ToggleRelaySeparateSettings("supportedChannels", "disabledCapabilitiesWhenEnabled"),
        ToggleComponent("1", "2", "3", "4")
    )

    val colorTemperature = Capability<Nothing, Nothing, Nothing>("color-temperature")

    val colorRgb = Capability<Nothing, Nothing, Nothing>("color-rgb")

    val PM25 = Capability<Nothing, Nothing, Nothing>("pm25")

    val VOCIndex = Capability<Nothing, Nothing, Nothing>("voc-index")

    val barometricPressure = Capability<Nothing, Nothing, Nothing>("barometric-pressure")

    val illumination = Capability<Nothing, Nothing, Nothing>("illumination")

    val motion = Capability<Nothing, Nothing, Nothing>("motion")

    val waterLeak = Capability<Nothing, Nothing, Nothing>("water-leak")

    val smoke = Capability<Nothing, Nothing, Nothing>("smoke")

    val illuminationLevel = Capability<Nothing, Nothing, Nothing>("illumination-level")

    val tamperAlert = Capability<Nothing, Nothing, Nothing>("tamper-alert")

    val electricCurrent = Capability<Nothing, Nothing, Nothing>("electric-current")

    val electricPower = Capability<Nothing, Nothing, Nothing>("electric-power")

    val voltage = Capability<Nothing, Nothing, Nothing>("voltage")

    val occupancy = Capability<Nothing, Nothing, Nothing>("occupancy")

    val battery = Capability<Nothing, Nothing, Nothing>("battery")

    val co = Capability<Nothing, Nothing, Nothing>("co")

    val coNumeric = Capability<Nothing, Nothing, Nothing>("co@numeric")

    val switchMode = Capability<SwitchModeSettings, Nothing, Nothing>(
        "switch-mode",
        SwitchModeSettings("supportedModes")
    )

}
