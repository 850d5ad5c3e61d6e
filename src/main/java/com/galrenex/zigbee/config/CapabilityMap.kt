package com.galrenex.zigbee.config

/**
 * Registry of every capability this config knows, one shared instance per capability. The id
 * strings are the keys matched against device data, so renaming a Kotlin property here is harmless
 * but changing an id string changes what is matched.
 */
object CapabilityMap {
    val Power: Capability = Capability(id="power", settings=PowerSettings(lightOnDuration="lightOnDuration", lightOffDuration="lightOffDuration"))
    /**
     * The component keys "1" to "4" name the channels. Other capabilities use the same four keys,
     * and MultiPress goes up to "6".
     */
    val Toggle: Capability = Capability(id="toggle", component=ToggleComponent(`1`="1", `2`="2", `3`="3", `4`="4"))
    val Inching: Capability = Capability(id="inching", settings=InchingSettings(inchingEnable="inchingEnable", inchingSwitch="inchingSwitch", inchingDelay="inchingDelay"))
    val Detect: Capability = Capability(id="detect", settings=DetectSettings(detectInterval="detectInterval", detectSensitivity="detectSensitivity"))
    val Motion: Capability = Capability(id="motion", settings=MotionSettings(motionInterval="motionInterval", motionSensitivity="motionSensitivity"))
    val Contact: Capability = Capability(id="contact")
    val Identify: Capability = Capability(id="identify")
    /**
     * This carries settings and component key names that look like those of External and Toggle,
     * but it is a separate capability with its own id.
     */
    val ToggleExternal: Capability = Capability(id="toggle-external", settings=ToggleexternalSettings(supportedCapabilities="supportedCapabilities"), component=ToggleexternalComponent(`1`="1", `2`="2", `3`="3", `4`="4"))
    /**
     * Component values are the hyphenated mode names, so they are written with backtick-quoted
     * property names to keep each name equal to its value.
     */
    val ThermostatTargetSetpoint: Capability = Capability(id="thermostat-target-setpoint", settings=ThermostattargetsetpointSettings(temperatureUnit="temperatureUnit", temperatureRange="temperatureRange", temperatureReportPrecision="temperatureReportPrecision", weeklySchedule="weeklySchedule"), component=ThermostattargetsetpointComponent(`eco-mode`="eco-mode", `auto-mode`="auto-mode", `manual-mode`="manual-mode", `boost-mode`="boost-mode", `timer-mode`="timer-mode"))
    val Thermostat: Capability = Capability(id="thermostat", settings=ThermostatSettings(supportedModes="supportedModes"), component=ThermostatComponent(`adaptive-recovery-status`="adaptive-recovery-status", `thermostat-mode`="thermostat-mode", `temperature-hysteresis`="temperature-hysteresis", `relay-output`="relay-output", `ntc-sensor`="ntc-sensor", `overheat-protection`="overheat-protection"))
    val StartUp: Capability = Capability(id="startup", settings=StartupSettings(actions="actions", delayEnable="delayEnable", delay="delay"))
    val ElectricCurrent: Capability = Capability(id="electric-current")
    val Voltage: Capability = Capability(id="voltage")
    val ElectricPower: Capability = Capability(id="electric-power", settings=ElectricpowerSettings(uploadThresholdNode="uploadThresholdNode"))
    val TransmitPower: Capability = Capability(id="transmit-power@boolean")
    val PowerConsumption: Capability = Capability(id="power-consumption", settings=PowerconsumptionSettings(resolution="resolution", timeZoneOffset="timeZoneOffset", uploadThresholdNode="uploadThresholdNode"))
    val ChartV2: Capability = Capability(id="chart-v2", settings=ChartV2Settings(power_consumption="power_consumption", power_exported="power_exported", electric_cost="electric_cost"))
    val MultiPress: Capability = Capability(id="multi-press", settings=MultipressSettings(actions="actions"), component=MultipressComponent(`1`="1", `2`="2", `3`="3", `4`="4", `5`="5", `6`="6"))
    val Press: Capability = Capability(id="press", settings=PressSettings(actions="actions"))
    val MotorReverse: Capability = Capability(id="motor-reverse")
    /**
     * The support value is one string holding a single-quoted dictionary literal, not a typed
     * object like the one SwitchMode uses. Whatever reads it has to parse that text, so keep the
     * quoting and the key order exactly as written.
     */
    val ThresholdBreaker: Capability = Capability(id="threshold-breaker", settings=ThresholdbreakerSettings(support="{'lowerPower': 'lowerPower', 'upperPower': 'upperPower', 'lowerElectricCurrent': 'lowerElectricCurrent', 'upperElectricCurrent': 'upperElectricCurrent', 'lowerVoltage': 'lowerVoltage', 'upperVoltage': 'upperVoltage'}"))
    val RelaySeparate: Capability = Capability(id="relay-separate")
    /**
     * The support entries map numeric keys to mode names, for example key "3" maps to FOLLOW. The
     * keys are positions, so inserting a mode in the middle would renumber every later entry.
     */
    val SwitchMode: Capability = Capability(id="switch-mode", settings=SwitchModeSettings(support=SwitchModeSupport(`1`="PULSE", `2`="EDGE", `3`="FOLLOW", `4`="DIMMER", `5`="FLEXIBLE", `6`="OFF", `7`="DUAL_PULSE", `8`="TRIPLE_PULSE")), component=SwitchModeComponent(`1`="1", `2`="2", `3`="3", `4`="4"))
    val Percentage: Capability = Capability(id="percentage", settings=PercentageSettings(percentageRange="percentageRange"))
    val Rssi: Capability = Capability(id="rssi")
    val LQI: Capability = Capability(id="lqi")
    val ColorRgb: Capability = Capability(id="color-rgb", settings=ColorrgbSettings(model="model"))
    val ColorTemperature: Capability = Capability(id="color-temperature", settings=ColortemperatureSettings(colorTemperatureMireds="colorTemperatureMireds"))
    val Illumination: Capability = Capability(id="illumination", settings=IlluminationSettings(illuminationRange="illuminationRange", illuminationUnit="illuminationUnit"))
    val Temperature: Capability = Capability(id="temperature", settings=TemperatureSettings(temperatureCalibration="temperatureCalibration", temperatureUnit="temperatureUnit", temperatureRange="temperatureRange", reportSetting="reportSetting"))
    val Humidity: Capability = Capability(id="humidity", settings=HumiditySettings(humidityRange="humidityRange", humidityCalibration="humidityCalibration", reportSetting="reportSetting"))
    val OTA: Capability = Capability(id="ota")
    val Battery: Capability = Capability(id="battery")
    val ChildLock: Capability = Capability(id="child-lock")
    val Wire: Capability = Capability(id="wire")
    val Mode: Capability = Capability(id="mode", component=ModeComponent(realTimeMode="realTimeMode"))
    val Irrigation: Capability = Capability(id="irrigation", settings=IrrigationSettings(volumeUnit="volumeUnit", supportedModes="supportedModes", volumeRange="volumeRange", timeRange="timeRange", cycleCountRange="cycleCountRange"), component=IrrigationComponent(`work-status`="work-status", `work-mode`="work-mode", `auto-controller`="auto-controller"))
    val MotorControl: Capability = Capability(id="motor-control")
    val MotorMode: Capability = Capability(id="motor-mode")
    val MotorClb: Capability = Capability(id="motor-clb", settings=MotorclbSettings(allOpenTimeOffset="allOpenTimeOffset"))
    val External: Capability = Capability(id="external", settings=ExternalSettings(supportedCapabilities="supportedCapabilities"))
    /**
     * Unlike the other components, the numbered keys here map to words: "1" maps to open and "2"
     * maps to close.
     */
    val PowerPercentage: Capability = Capability(id="power-percentage", settings=PowerpercentageSettings(powerPercentageRange="powerPercentageRange"), component=PowerpercentageComponent(`1`="open", `2`="close"))
    val IlluminationLevel: Capability = Capability(id="illumination-level")
    val MotorSpeed: Capability = Capability(id="motor-speed", settings=MotorspeedSettings(speedRange="speedRange"))
    val BacklightLed: Capability = Capability(id="backlight-led")
    val NetworkLed: Capability = Capability(id="network-led")
    val TamperAlert: Capability = Capability(id="tamper-alert")
    /**
     * Each property name here maps a short code to a longer exception name, for example eOvc maps
     * to overloadProtectionException. reasonCode is the only entry whose value is not an exception
     * name, so do not treat every value as one.
     */
    val Fault: Capability = Capability(id="fault", faultCodeMap=FaultCodeMap(reasonCode="reasonCode0", zeroLive="neutralLiveConnectionException", slot="slotFirmwareException", slotNuZero="neutralLiveAndSlotFirmwareException", eOvc="overloadProtectionException", eAdcx="battGaugeCommException", eoverheat="overheatException", eAfe="powerComponentException", epui="waterShortageException", epli="waterLeakageException", efrost="frostProtectionException", eHardWare="failSafeException"))
    val WaterLeak: Capability = Capability(id="water-leak")
    val Smoke: Capability = Capability(id="smoke")
    val SmokeNumeric: Capability = Capability(id="smoke@numeric")
    val Co: Capability = Capability(id="co")
    val CoNumeric: Capability = Capability(id="co@numeric")
    val UltravioletIndex: Capability = Capability(id="ultraviolet-index", settings=UltravioletIndexSettings(ultravioletIndexRange="ultravioletIndexRange"))
    val WindowDetection: Capability = Capability(id="window-detection")
    val ToggleRelaySeparate: Capability = Capability(id="toggle-relay-separate")
    val LightMode: Capability = Capability(id="light-mode", settings=LightmodeSettings(rgbMode="rgbMode", cctMode="cctMode", brightMode="brightMode", computerMode="computerMode", readMode="readMode", nightLightMode="nightLightMode", partyMode="partyMode", leisureMode="leisureMode", softMode="softMode", colorfulMode="colorfulMode"))
    val Brightness: Capability = Capability(id="brightness", settings=BrightnessSettings(range="range"))
    val System: Capability = Capability(id="system")
    val Calibration: Capability = Capability(id="calibration", settings=CalibrationSettings(dimming_method="dimming_method", min_level="min_level", max_level="max_level", min_level_for_test="min_level_for_test", load_type="load_type", transition_time="transition_time", external_switch_dimming_speed="external_switch_dimming_speed"))
    val ToggleInching: Capability = Capability(id="toggle-inching", settings=ToggleInchingSettings(support=ToggleInchingSupport(`1`="1", `2`="2", `3`="3", `4`="4")))
    val Stepper: Capability = Capability(id="stepper", settings=StepperSettings(enable_stepper="enable_stepper", switch_outlet="switch_outlet", enable_double_press="enable_double_press", double_press_interval="double_press_interval", step_list="step_list"))
    val Location: Capability = Capability(id="location", settings=LocationSettings(longitude="longitude", latitude="latitude"))
    val ToggleStartup: Capability = Capability(id="toggle-startup", component=TogglestartupComponent(`1`="1", `2`="2", `3`="3", `4`="4"))
    /**
     * The three water-valve capabilities share one component type with two outlets, "1" and "2". A
     * change to that type affects all three.
     */
    val WaterValveStats: Capability = Capability(id="water-valve-stats", component=WaterValveOutletComponent(`1`="1", `2`="2"))
    val WaterValveSchedule: Capability = Capability(id="water-valve-schedule", settings=WaterValveScheduleSettings(weather_based_adjustment="weather_based_adjustment"), component=WaterValveOutletComponent(`1`="1", `2`="2"))
    /**
     * The fully qualified class name is needed here. This property is also called
     * WaterValveSettings, so inside the object the short name would mean the property instead of
     * the settings class.
     */
    val WaterValveSettings: Capability = Capability(id="water-valve-settings", settings=com.galrenex.zigbee.config.WaterValveSettings(valve_alarm_settings="valve_alarm_settings", manual_default_settings="manual_default_settings", seasonal_watering_adjustment="seasonal_watering_adjustment"), component=WaterValveOutletComponent(`1`="1", `2`="2"))
    val Occupancy: Capability = Capability(id="occupancy")
    val PowerExported: Capability = Capability(id="power-exported", settings=PowerExportedSettings(support_report_types="support_report_types"))
    val ElectricCost: Capability = Capability(id="electric-cost", settings=ElectricCostSettings(upload_threshold_node="upload_threshold_node", support_report_types="support_report_types", current_price_list="current_price_list", next_price_list="next_price_list"))
    val WorkingRuntime: Capability = Capability(id="working-runtime", settings=WorkingRuntimeSettings(powered_daily="powered_daily", powered_total="powered_total", switch_on_daily="switch_on_daily", switch_on_total="switch_on_total"))
    val DeviceNotification: Capability = Capability(id="device-notification", settings=DeviceNotificationSettings(supported_codes="supported_codes", notification_threshold="notification_threshold"))
    val BarometricPressure: Capability = Capability(id="barometric-pressure", settings=BarometricPressureSettings(barometricPressureRange="barometricPressureRange", barometricPressureCalibration="barometricPressureCalibration", barometricPressureUnit="barometricPressureUnit", reportSetting="reportSetting"))
    /**
     * The property barometric_pressure holds the hyphenated value "barometric-pressure". Property
     * names and values are not always equal, so look the value up through the property rather than
     * rebuilding it from the name.
     */
    val ThermostatModeDetect: Capability = Capability(id="thermostat-mode-detect", component=ThermostatmodedetectComponent(humidity="humidity", temperature="temperature", barometric_pressure="barometric-pressure"))
    val ThermostatRemoteSource: Capability = Capability(id="thermostat-remote-source", component=ThermostatremotesourceComponent(`bind-status`="bind-status", temp="temp"))
    val VOCIndex: Capability = Capability(id="voc-index")
    val WindSpeed: Capability = Capability(id="wind-speed", settings=WindSpeedSettings(windSpeedRange="windSpeedRange"))
    val WindDirection: Capability = Capability(id="wind-direction", settings=WindDirectionSettings(windDirectionRange="windDirectionRange"))
    val Alarm: Capability = Capability(id="alarm", settings=AlarmSettings(ring="ring", enable="enable", action="action", volume_level="volume_level", duration="duration", enable_light="enable_light"))
    val PowerSupplyMode: Capability = Capability(id="power-supply-mode")
    /**
     * The settings type is named for the setting it holds, supported_presets, not for this
     * capability.
     */
    val ThermostatComfortPreset: Capability = Capability(id="thermostat-comfort-preset", settings=SupportedPresetsSettings(supported_presets="supported_presets"))
    val RemoteCapabilityLinkage: Capability = Capability(id="remote-capability-linkage")
    val Chart: Capability = Capability(id="chart")
    val SubDevices: Capability = Capability(id="sub-devices")
    val PM25: Capability = Capability(id="pm25")
    val ScreenDirection: Capability = Capability(id="screen-direction")
    val PresenceSensing: Capability = Capability(id="presence-sensing")
    val ScreenBrightness: Capability = Capability(id="screen-brightness")
}
