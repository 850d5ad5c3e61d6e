/*
 * Defines a fixed catalogue of device capabilities, each pairing a capability name string with
 * optional settings, component and fault-code objects whose fields hold the key strings used for
 * that capability. Every entry is a Capability with three type arguments, in the order settings,
 * component, code map. Nothing fills each slot an entry does not use, and since no value of type
 * Nothing can exist, that slot cannot carry an object. All values passed in are string literals or
 * objects built from string literals, so the catalogue holds no computed values, and no two
 * entries share a name string.
 */
package com.galrenex.zigbee.config

/**
 * As a Kotlin object, CapabilityMap is one shared instance whose read-only properties are all
 * built together on first access, so callers reference entries directly, for example
 * CapabilityMap.toggle.
 */
object CapabilityMap {
    /**
     * Here, as in most entries, each settings value equals its own field name, so lightOnDuration
     * maps to the key "lightOnDuration"; calibration, stepper and alarm break that pattern.
     */
    val power = Capability<PowerSettings, Nothing, Nothing>(name="power", settings=PowerSettings(lightOnDuration="lightOnDuration", lightOffDuration="lightOffDuration"))
    /**
     * Component fields name sub-parts of a device: outlet1 to outlet4 map to the bare index
     * strings "1" to "4", the same numbering reused by toggleExternal, switchMode, toggleStartup
     * and the nested ToggleInchingSupport.
     */
    val toggle = Capability<Nothing, ToggleComponent, Nothing>(name="toggle", component=ToggleComponent(outlet1="1", outlet2="2", outlet3="3", outlet4="4"))
    val inching = Capability<InchingSettings, Nothing, Nothing>(name="inching", settings=InchingSettings(inchingEnable="inchingEnable", inchingSwitch="inchingSwitch", inchingDelay="inchingDelay"))
    val detect = Capability<DetectSettings, Nothing, Nothing>(name="detect", settings=DetectSettings(detectInterval="detectInterval", detectSensitivity="detectSensitivity"))
    val motion = Capability<MotionSettings, Nothing, Nothing>(name="motion", settings=MotionSettings(motionInterval="motionInterval", motionSensitivity="motionSensitivity"))
    /**
     * Entries with all three slots set to Nothing carry only their name string, as contact and
     * identify do here.
     */
    val contact = Capability<Nothing, Nothing, Nothing>(name="contact")
    val identify = Capability<Nothing, Nothing, Nothing>(name="identify")
    /**
     * The settings key "supportedCapabilities" recurs unchanged in external, while the component
     * repeats the four outlet indices used by toggle.
     */
    val toggleExternal = Capability<ToggleexternalSettings, ToggleexternalComponent, Nothing>(name="toggle-external", settings=ToggleexternalSettings(supportedCapabilities="supportedCapabilities"), component=ToggleexternalComponent(outlet1="1", outlet2="2", outlet3="3", outlet4="4"))
    /**
     * The settings keys temperatureUnit and temperatureRange are shared with temperature; the five
     * component values are kebab-case mode strings, unlike the camelCase settings keys beside
     * them.
     */
    val thermostatTargetSetpoint = Capability<ThermostattargetsetpointSettings, ThermostattargetsetpointComponent, Nothing>(name="thermostat-target-setpoint", settings=ThermostattargetsetpointSettings(temperatureUnit="temperatureUnit", temperatureRange="temperatureRange", temperatureReportPrecision="temperatureReportPrecision", weeklySchedule="weeklySchedule"), component=ThermostattargetsetpointComponent(ecoMode="eco-mode", autoMode="auto-mode", manualMode="manual-mode", boostMode="boost-mode", timerMode="timer-mode"))
    /**
     * supportedModes here is a single key string, whereas switchMode passes a SwitchModeSupport
     * object listing each mode; irrigation reuses the same "supportedModes" key.
     */
    val thermostat = Capability<ThermostatSettings, ThermostatComponent, Nothing>(name="thermostat", settings=ThermostatSettings(supportedModes="supportedModes"), component=ThermostatComponent(adaptiveRecoveryStatus="adaptive-recovery-status", thermostatMode="thermostat-mode", temperatureHysteresis="temperature-hysteresis", relayOutput="relay-output", ntcSensor="ntc-sensor", overheatProtection="overheat-protection"))
    /**
     * The "actions" key also appears in the multiPress and press settings.
     */
    val startUp = Capability<StartupSettings, Nothing, Nothing>(name="startup", settings=StartupSettings(actions="actions", delayEnable="delayEnable", delay="delay"))
    val electricCurrent = Capability<Nothing, Nothing, Nothing>(name="electric-current")
    val voltage = Capability<Nothing, Nothing, Nothing>(name="voltage")
    /**
     * "uploadThresholdNode" is shared by electricPower and powerConsumption, while electricCost
     * spells its matching field and value as upload_threshold_node.
     */
    val electricPower = Capability<ElectricpowerSettings, Nothing, Nothing>(name="electric-power", settings=ElectricpowerSettings(uploadThresholdNode="uploadThresholdNode"))
    /**
     * The name string includes the part after "@", so it differs from a plain "transmit-power"
     * name.
     */
    val transmitPower = Capability<Nothing, Nothing, Nothing>(name="transmit-power@boolean")
    val powerConsumption = Capability<PowerconsumptionSettings, Nothing, Nothing>(name="power-consumption", settings=PowerconsumptionSettings(resolution="resolution", timeZoneOffset="timeZoneOffset", uploadThresholdNode="uploadThresholdNode"))
    /**
     * The three keys are the snake_case forms of the names of powerConsumption, powerExported and
     * electricCost, which are separate entries in this catalogue.
     */
    val chartV2 = Capability<ChartV2Settings, Nothing, Nothing>(name="chart-v2", settings=ChartV2Settings(power_consumption="power_consumption", power_exported="power_exported", electric_cost="electric_cost"))
    /**
     * MultipressComponent numbers six keys, "1" to "6", two more than the outlet components.
     */
    val multiPress = Capability<MultipressSettings, MultipressComponent, Nothing>(name="multi-press", settings=MultipressSettings(actions="actions"), component=MultipressComponent(key1="1", key2="2", key3="3", key4="4", key5="5", key6="6"))
    val press = Capability<PressSettings, Nothing, Nothing>(name="press", settings=PressSettings(actions="actions"))
    val motorReverse = Capability<Nothing, Nothing, Nothing>(name="motor-reverse")
    /**
     * Unlike switchMode, which nests a data object, this passes the six lower and upper power,
     * current and voltage keys inside one brace-wrapped string, so a reader gets text rather than
     * separate fields.
     */
    val thresholdBreaker = Capability<ThresholdbreakerSettings, Nothing, Nothing>(name="threshold-breaker", settings=ThresholdbreakerSettings(supportedSetting="{'lowerPower': 'lowerPower', 'upperPower': 'upperPower', 'lowerElectricCurrent': 'lowerElectricCurrent', 'upperElectricCurrent': 'upperElectricCurrent', 'lowerVoltage': 'lowerVoltage', 'upperVoltage': 'upperVoltage'}"))
    val relaySeparate = Capability<Nothing, Nothing, Nothing>(name="relay-separate")
    /**
     * Each of the eight SwitchModeSupport fields holds its own name as an uppercase string, for
     * example PULSE maps to "PULSE".
     */
    val switchMode = Capability<SwitchModeSettings, SwitchModeComponent, Nothing>(name="switch-mode", settings=SwitchModeSettings(supportedModes=SwitchModeSupport(PULSE="PULSE", EDGE="EDGE", FOLLOW="FOLLOW", DIMMER="DIMMER", FLEXIBLE="FLEXIBLE", OFF="OFF", DUAL_PULSE="DUAL_PULSE", TRIPLE_PULSE="TRIPLE_PULSE")), component=SwitchModeComponent(outlet1="1", outlet2="2", outlet3="3", outlet4="4"))
    val percentage = Capability<PercentageSettings, Nothing, Nothing>(name="percentage", settings=PercentageSettings(percentageRange="percentageRange"))
    val rssi = Capability<Nothing, Nothing, Nothing>(name="rssi")
    val lqi = Capability<Nothing, Nothing, Nothing>(name="lqi")
    val colorRgb = Capability<ColorrgbSettings, Nothing, Nothing>(name="color-rgb", settings=ColorrgbSettings(model="model"))
    val colorTemperature = Capability<ColortemperatureSettings, Nothing, Nothing>(name="color-temperature", settings=ColortemperatureSettings(colorTemperatureMireds="colorTemperatureMireds"))
    val illumination = Capability<IlluminationSettings, Nothing, Nothing>(name="illumination", settings=IlluminationSettings(illuminationRange="illuminationRange", illuminationUnit="illuminationUnit"))
    /**
     * temperature, humidity and barometricPressure all use the same "reportSetting" key, each
     * alongside its own range and calibration keys.
     */
    val temperature = Capability<TemperatureSettings, Nothing, Nothing>(name="temperature", settings=TemperatureSettings(temperatureCalibration="temperatureCalibration", temperatureUnit="temperatureUnit", temperatureRange="temperatureRange", reportSetting="reportSetting"))
    val humidity = Capability<HumiditySettings, Nothing, Nothing>(name="humidity", settings=HumiditySettings(humidityRange="humidityRange", humidityCalibration="humidityCalibration", reportSetting="reportSetting"))
    val ota = Capability<Nothing, Nothing, Nothing>(name="ota")
    val battery = Capability<Nothing, Nothing, Nothing>(name="battery")
    val childLock = Capability<Nothing, Nothing, Nothing>(name="child-lock")
    val wire = Capability<Nothing, Nothing, Nothing>(name="wire")
    /**
     * The component value "realTimeMode" is camelCase, where components such as thermostat and
     * irrigation use kebab-case values like "work-mode".
     */
    val mode = Capability<Nothing, ModeComponent, Nothing>(name="mode", component=ModeComponent(realTimeMode="realTimeMode"))
    /**
     * The component values are kebab-case, including the capitalised field AutoController, which
     * maps to "auto-controller".
     */
    val irrigation = Capability<IrrigationSettings, IrrigationComponent, Nothing>(name="irrigation", settings=IrrigationSettings(volumeUnit="volumeUnit", supportedModes="supportedModes", volumeRange="volumeRange", timeRange="timeRange", cycleCountRange="cycleCountRange"), component=IrrigationComponent(workStatus="work-status", workMode="work-mode", AutoController="auto-controller"))
    val motorControl = Capability<Nothing, Nothing, Nothing>(name="motor-control")
    val motorMode = Capability<Nothing, Nothing, Nothing>(name="motor-mode")
    val motorClb = Capability<MotorclbSettings, Nothing, Nothing>(name="motor-clb", settings=MotorclbSettings(allOpenTimeOffset="allOpenTimeOffset"))
    val external = Capability<ExternalSettings, Nothing, Nothing>(name="external", settings=ExternalSettings(supportedCapabilities="supportedCapabilities"))
    /**
     * The component here names the two states "open" and "close" rather than numbered outlets.
     */
    val powerPercentage = Capability<PowerpercentageSettings, PowerpercentageComponent, Nothing>(name="power-percentage", settings=PowerpercentageSettings(powerPercentageRange="powerPercentageRange"), component=PowerpercentageComponent(open="open", close="close"))
    val illuminationLevel = Capability<Nothing, Nothing, Nothing>(name="illumination-level")
    val motorSpeed = Capability<MotorspeedSettings, Nothing, Nothing>(name="motor-speed", settings=MotorspeedSettings(speedRange="speedRange"))
    val backlightLed = Capability<Nothing, Nothing, Nothing>(name="backlight-led")
    val networkLed = Capability<Nothing, Nothing, Nothing>(name="network-led")
    val tamperAlert = Capability<Nothing, Nothing, Nothing>(name="tamper-alert")
    /**
     * Only fault fills the third, code-map slot. Of its twelve fields, noError is the only one
     * whose string differs from its field name; the other eleven each map to their own name.
     */
    val fault = Capability<Nothing, Nothing, FaultCodeMap>(name="fault", codeMap=FaultCodeMap(noError="reasonCode0", neutralLiveConnectionException="neutralLiveConnectionException", slotFirmwareException="slotFirmwareException", neutralLiveAndSlotFirmwareException="neutralLiveAndSlotFirmwareException", overloadProtectionException="overloadProtectionException", battGaugeCommException="battGaugeCommException", overheatException="overheatException", powerComponentException="powerComponentException", waterShortageException="waterShortageException", waterLeakageException="waterLeakageException", frostProtectionException="frostProtectionException", failSafeException="failSafeException"))
    val waterLeak = Capability<Nothing, Nothing, Nothing>(name="water-leak")
    val smoke = Capability<Nothing, Nothing, Nothing>(name="smoke")
    val smokeNumeric = Capability<Nothing, Nothing, Nothing>(name="smoke@numeric")
    val co = Capability<Nothing, Nothing, Nothing>(name="co")
    val coNumeric = Capability<Nothing, Nothing, Nothing>(name="co@numeric")
    val ultravioletIndex = Capability<UltravioletIndexSettings, Nothing, Nothing>(name="ultraviolet-index", settings=UltravioletIndexSettings(ultravioletIndexRange="ultravioletIndexRange"))
    val windowDetection = Capability<Nothing, Nothing, Nothing>(name="window-detection")
    val toggleRelaySeparate = Capability<Nothing, Nothing, Nothing>(name="toggle-relay-separate")
    val lightMode = Capability<LightmodeSettings, Nothing, Nothing>(name="light-mode", settings=LightmodeSettings(rgbMode="rgbMode", cctMode="cctMode", brightMode="brightMode", computerMode="computerMode", readMode="readMode", nightLightMode="nightLightMode", partyMode="partyMode", leisureMode="leisureMode", softMode="softMode", colorfulMode="colorfulMode"))
    val brightness = Capability<BrightnessSettings, Nothing, Nothing>(name="brightness", settings=BrightnessSettings(range="range"))
    val system = Capability<Nothing, Nothing, Nothing>(name="system")
    /**
     * The fields here are camelCase but their key strings are snake_case, for example
     * dimmingMethod maps to "dimming_method"; stepper maps its fields the same way.
     */
    val calibration = Capability<CalibrationSettings, Nothing, Nothing>(name="calibration", settings=CalibrationSettings(dimmingMethod="dimming_method", minLevel="min_level", maxLevel="max_level", minLevelForTest="min_level_for_test", loadType="load_type", transitionTime="transition_time", externalSwitchDimmingSpeed="external_switch_dimming_speed"))
    /**
     * toggleInching holds its outlet numbering inside settings, through ToggleInchingSupport,
     * instead of in the component slot as toggle does.
     */
    val toggleInching = Capability<ToggleInchingSettings, Nothing, Nothing>(name="toggle-inching", settings=ToggleInchingSettings(toggleInchingSetting=ToggleInchingSupport(outlet1="1", outlet2="2", outlet3="3", outlet4="4")))
    val stepper = Capability<StepperSettings, Nothing, Nothing>(name="stepper", settings=StepperSettings(enableStepper="enable_stepper", switchOutlet="switch_outlet", enableDoublePress="enable_double_press", doublePressInterval="double_press_interval", stepList="step_list"))
    val location = Capability<LocationSettings, Nothing, Nothing>(name="location", settings=LocationSettings(longitude="longitude", latitude="latitude"))
    val toggleStartup = Capability<Nothing, TogglestartupComponent, Nothing>(name="toggle-startup", component=TogglestartupComponent(outlet1="1", outlet2="2", outlet3="3", outlet4="4"))
    /**
     * The three water-valve entries each build their own WaterValveOutletComponent with outlets
     * "1" and "2", so they hold matching but separately constructed objects.
     */
    val waterValveStats = Capability<Nothing, WaterValveOutletComponent, Nothing>(name="water-valve-stats", component=WaterValveOutletComponent(outlet1="1", outlet2="2"))
    val waterValveSchedule = Capability<WaterValveScheduleSettings, WaterValveOutletComponent, Nothing>(name="water-valve-schedule", settings=WaterValveScheduleSettings(weather_based_adjustment="weather_based_adjustment"), component=WaterValveOutletComponent(outlet1="1", outlet2="2"))
    /**
     * The settings type and constructor are written with the full package path, which names the
     * WaterValveSettings class in this same package.
     */
    val waterValveSettings = Capability<com.galrenex.zigbee.config.WaterValveSettings, WaterValveOutletComponent, Nothing>(name="water-valve-settings", settings=com.galrenex.zigbee.config.WaterValveSettings(valve_alarm_settings="valve_alarm_settings", manual_default_settings="manual_default_settings", seasonal_watering_adjustment="seasonal_watering_adjustment"), component=WaterValveOutletComponent(outlet1="1", outlet2="2"))
    val occupancy = Capability<Nothing, Nothing, Nothing>(name="occupancy")
    /**
     * powerExported and electricCost both use the key "support_report_types".
     */
    val powerExported = Capability<PowerExportedSettings, Nothing, Nothing>(name="power-exported", settings=PowerExportedSettings(support_report_types="support_report_types"))
    val electricCost = Capability<ElectricCostSettings, Nothing, Nothing>(name="electric-cost", settings=ElectricCostSettings(upload_threshold_node="upload_threshold_node", support_report_types="support_report_types", current_price_list="current_price_list", next_price_list="next_price_list"))
    val workingRuntime = Capability<WorkingRuntimeSettings, Nothing, Nothing>(name="working-runtime", settings=WorkingRuntimeSettings(powered_daily="powered_daily", powered_total="powered_total", switch_on_daily="switch_on_daily", switch_on_total="switch_on_total"))
    val deviceNotification = Capability<DeviceNotificationSettings, Nothing, Nothing>(name="device-notification", settings=DeviceNotificationSettings(supported_codes="supported_codes", notification_threshold="notification_threshold"))
    val barometricPressure = Capability<BarometricPressureSettings, Nothing, Nothing>(name="barometric-pressure", settings=BarometricPressureSettings(barometricPressureRange="barometricPressureRange", barometricPressureCalibration="barometricPressureCalibration", barometricPressureUnit="barometricPressureUnit", reportSetting="reportSetting"))
    /**
     * The component values reuse the name strings of the humidity, temperature and
     * barometricPressure entries, so "barometric-pressure" appears both as an entry name and as a
     * component key.
     */
    val thermostatModeDetect = Capability<Nothing, ThermostatmodedetectComponent, Nothing>(name="thermostat-mode-detect", component=ThermostatmodedetectComponent(humidity="humidity", temperature="temperature", barometricPressure="barometric-pressure"))
    val thermostatRemoteSource = Capability<Nothing, ThermostatremotesourceComponent, Nothing>(name="thermostat-remote-source", component=ThermostatremotesourceComponent(bindStatus="bind-status", temp="temp"))
    /**
     * VOCIndex and PM25 use uppercase property names while their name strings stay lowercase,
     * "voc-index" and "pm25".
     */
    val VOCIndex = Capability<Nothing, Nothing, Nothing>(name="voc-index")
    val windSpeed = Capability<WindSpeedSettings, Nothing, Nothing>(name="wind-speed", settings=WindSpeedSettings(windSpeedRange="windSpeedRange"))
    val windDirection = Capability<WindDirectionSettings, Nothing, Nothing>(name="wind-direction", settings=WindDirectionSettings(windDirectionRange="windDirectionRange"))
    /**
     * ring, enable, action and duration map to identical strings, while volumeLevel and
     * enableLight map to snake_case keys.
     */
    val alarm = Capability<AlarmSettings, Nothing, Nothing>(name="alarm", settings=AlarmSettings(ring="ring", enable="enable", action="action", volumeLevel="volume_level", duration="duration", enableLight="enable_light"))
    val powerSupplyMode = Capability<Nothing, Nothing, Nothing>(name="power-supply-mode")
    val thermostatComfortPreset = Capability<SupportedPresetsSettings, Nothing, Nothing>(name="thermostat-comfort-preset", settings=SupportedPresetsSettings(supported_presets="supported_presets"))
    val remoteCapabilityLinkage = Capability<Nothing, Nothing, Nothing>(name="remote-capability-linkage")
    /**
     * chart carries no settings, whereas chartV2 lists its three report keys.
     */
    val chart = Capability<Nothing, Nothing, Nothing>(name="chart")
    val subDevices = Capability<Nothing, Nothing, Nothing>(name="sub-devices")
    val PM25 = Capability<Nothing, Nothing, Nothing>(name="pm25")
    val screenDirection = Capability<Nothing, Nothing, Nothing>(name="screen-direction")
    val presenceSensing = Capability<Nothing, Nothing, Nothing>(name="presence-sensing")
    val screenBrightness = Capability<Nothing, Nothing, Nothing>(name="screen-brightness")
}
