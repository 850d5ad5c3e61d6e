package com.galrenex.zigbee.device

import com.galrenex.common.model.RGBColor
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.utils.ColorUtils
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.transform.mqtt2ws.*
import com.galrenex.zigbee.device.transform.mqtt_read2ws.*
import com.galrenex.zigbee.device.transform.settings2ws.*
import com.galrenex.zigbee.device.transform.ws2mqtt.*
import java.util.Locale

// Lookup tables that map device capability names and message ids to the transforms
// between MQTT and WebSocket messages.

private const val TAG: String = "zigbee_protocol"

/**
* 重复出现的配置项
*/
val DistributeRepeatedCapabilityMap: Map<String, Map<Int, (MutableMap<String, Any>, UpdateStatus) -> Unit>> = mapOf(
    "power-consumption" to powerConsumptionMap,
    "battery" to mapOf(
        7047 to ::transform7047BatteryMqtt2WebSocket,
        7048 to ::transform7047BatteryMqtt2WebSocket,
        7062 to ::transformBatteryToIntMqtt2WebSocket
    ),
    "multi-press" to mapOf(
        7039 to ::transformMultiPress7039Mqtt2WebSocket,
    ),
    "motor-clb" to mapOf(
        7006 to ::transformMotorClbWith7006,
        7015 to ::transformMotorClbWith7015,
        7034 to ::transform7034MotorClbMqtt2WebSocket,
        7049 to ::transformTRVGen2MotorClbMqtt2WebSocket,
        7059 to ::transformTRVGen2MotorClbMqtt2WebSocket
    ),
    "power" to mapOf(
        2256 to {webSocketParams, updateStatus ->
            webSocketParams["switches"] = transformPowerToSwitches(2, updateStatus.message["powerState"])
        },
        //两路
        3256 to {webSocketParams, updateStatus ->
            webSocketParams["switches"] = transformPowerToSwitches(3, updateStatus.message["powerState"])
        },
        //三路
        4256 to {webSocketParams, updateStatus ->
            webSocketParams["switches"] = transformPowerToSwitches(4, updateStatus.message["powerState"])
        },
        //四路
        7027 to ::transformPowerToSwitchBoolean,
        7011 to {webSocketParams, updateStatus ->
            webSocketParams["switches"] = transformPowerToSwitches(2, updateStatus.message["powerState"])
        },
        //两路
        7012 to {webSocketParams, updateStatus ->
            webSocketParams["switches"] = transformPowerToSwitches(3, updateStatus.message["powerState"])
        },
        //三路
        7013 to {webSocketParams, updateStatus ->
            webSocketParams["switches"] = transformPowerToSwitches(4, updateStatus.message["powerState"])
        },
        //四路
        7020 to {webSocketParams, updateStatus ->
            webSocketParams["switch"] = updateStatus.message["powerState"] == "on"
        },
        //单路
        7021 to {webSocketParams, updateStatus ->
            transformMultiPowerMqtt2WebSocket(2, webSocketParams, updateStatus)
        },
        //双路
        7022 to {webSocketParams, updateStatus ->
            transformMultiPowerMqtt2WebSocket(3, webSocketParams, updateStatus)
        },
        //三路
        7032 to {webSocketParams, updateStatus ->
            webSocketParams["switches"] = transformPowerToSwitches(1, updateStatus.message["powerState"])
        },
        7028 to {webSocketParams, updateStatus ->
            webSocketParams["switches"] = transformPowerToSwitches(1, updateStatus.message["powerState"])
        },
        //单路开关
        7029 to {webSocketParams, updateStatus ->
            webSocketParams["switches"] = transformPowerToSwitches(2, updateStatus.message["powerState"])
        },
        //双路开关
        7030 to {webSocketParams, updateStatus ->
            webSocketParams["switches"] = transformPowerToSwitches(3, updateStatus.message["powerState"])
        },
        //三路开关
        7040 to {webSocketParams, updateStatus ->
            webSocketParams["switches"] = transformPowerToSwitches(2, updateStatus.message["powerState"])
        },
        //双路开关
        7054 to {webSocketParams, updateStatus ->
            webSocketParams["switches"] = transformPowerToSwitches(1, updateStatus.message["powerState"])
        }
    ),
    "switch-mode" to mapOf(
        7004 to ::transformGenericSwitchModeMqtt2WebSocket,
        7008 to {webSocketParams, updateStatus ->
            if(updateStatus.message["switchMode"] == "FLEXIBLE") {
                // Only FLEXIBLE mode writes quickSwitch. switchReverse must be exactly the Boolean
                // true to give 1. A missing value, a string "true" or any other value gives 0.
                webSocketParams["quickSwitch"] = if(updateStatus.message["switchReverse"] == true) 1 else 0
            }
            else if(updateStatus.message["switchMode"] == "DIMMER") {
                // DIMMER mode writes dimming instead of quickSwitch. Any other switchMode, or a
                // missing one, writes neither key and leaves webSocketParams unchanged.
                webSocketParams["dimming"] = if(updateStatus.message["switchReverse"] == true) 1 else 0
            }
        },
        7009 to {webSocketParams, updateStatus ->
            if(updateStatus.message["switchMode"] == "FLEXIBLE") {
                // This repeats the 7008 rule. quickSwitch is 1 only when switchReverse is the
                // Boolean true, and 0 otherwise.
                webSocketParams["quickSwitch"] = if(updateStatus.message["switchReverse"] == true) 1 else 0
            }
            else if(updateStatus.message["switchMode"] == "DIMMER") {
                // In DIMMER mode the reverse flag goes to dimming. Any other mode adds nothing for
                // this capability.
                webSocketParams["dimming"] = if(updateStatus.message["switchReverse"] == true) 1 else 0
            }
        },
        7029 to {webSocketParams, updateStatus ->
            transformToggleSwitchModeMqtt2WebSocket(2, webSocketParams, updateStatus)
        },
        //双路开关
        7034 to {webSocketParams, updateStatus ->
            transformGenericSwitchModeMqtt2WebSocket(webSocketParams, updateStatus, true)
        },
        7040 to {webSocketParams, updateStatus ->
            transformToggleRelaySeparateSwitchModeMqtt2WebSocket(2, webSocketParams, updateStatus)
        },
        7042 to ::transformDimmableLightSwitchModeMqtt2WebSocket
    ),
    "voltage" to mapOf(
        7017 to {webSocketParams, updateStatus ->
            transformRunVoltageMqtt2WebSocket(100f, webSocketParams, updateStatus)
        },
        7020 to {webSocketParams, updateStatus ->
            transformVoltageMqtt2WebSocket(0.01f, webSocketParams, updateStatus, false)
        },
        7021 to {webSocketParams, updateStatus ->
            transformVoltageMqtt2WebSocket(0.01f, webSocketParams, updateStatus, false)
        },
        7022 to {webSocketParams, updateStatus ->
            transformVoltageMqtt2WebSocket(0.01f, webSocketParams, updateStatus, false)
        },
        7032 to {webSocketParams, updateStatus ->
            transformVoltageMqtt2WebSocket(1f, webSocketParams, updateStatus, false)
        },
        7042 to {webSocketParams, updateStatus ->
            transformVoltageMqtt2WebSocket(1f, webSocketParams, updateStatus, false)
        },
        7054 to {webSocketParams, updateStatus ->
            transform7054VoltageMqtt2WebSocket(1f, webSocketParams, updateStatus, false)
        }
    ),
    "temperature" to mapOf(
        1770 to {webSocketParams, updateStatus ->
            transformTemperatureMqtt2WebSocket(webSocketParams, updateStatus, "temperature",
                fun(value: Float): String { return String.format(Locale.US, "%.0f", value * 100) }
            )
        },
        7017 to {webSocketParams, updateStatus ->
            transformTemperatureMqtt2WebSocket(webSocketParams, updateStatus, "temperature",
                fun(value: Float): Float { return value * 10 }
            )
        },
        7014 to {webSocketParams, updateStatus ->
            transformTemperatureMqtt2WebSocket(webSocketParams, updateStatus, "temperature",
                fun(value: Float): String { return String.format(Locale.US, "%.0f", value * 100) }
            )
        },
        7033 to {webSocketParams, updateStatus ->
            transformTemperatureHasFMqtt2WebSocket(webSocketParams, updateStatus,
                fun(value: Float): String { return String.format(Locale.US, "%.1f", value) }
            )
        },
        7038 to {webSocketParams, updateStatus ->
            transformTemperatureHasFMqtt2WebSocket(webSocketParams, updateStatus,
                fun(value: Float): Float { return value * 100 }
            )
        },
        7043 to {webSocketParams, updateStatus ->
            transformThirdPartyTemperatureMqtt2WebSocket(webSocketParams, updateStatus, "temperature",
                fun(value: Float): Float { return value * 10 }
            )
        },
        1775 to {webSocketParams, updateStatus ->
            transformTemperatureMqtt2WebSocket(webSocketParams, updateStatus, "temperature",
                fun(value: Float): String { return String.format(Locale.US, "%.0f", value * 100 ) }
            )
        },
        7052 to {webSocketParams, updateStatus ->
            transformTemperatureHasFMqtt2WebSocket(webSocketParams, updateStatus,
                fun(value: Float): Float { return value * 100 }
            )
        },
        7057 to {webSocketParams, updateStatus ->
            transformTemperatureHasFMqtt2WebSocket(webSocketParams, updateStatus,
                fun(value: Float): Float { return value * 100 }
            )
        },
        1779 to {webSocketParams, updateStatus ->
            transformTemperatureHasFMqtt2WebSocket(webSocketParams, updateStatus,
                fun(value: Float): Float { return value * 100 }
            )
        },
        7062 to {webSocketParams, updateStatus ->
            transformTemperatureHasFMqtt2WebSocket(webSocketParams, updateStatus,
                fun(value: Float): Float { return value * 100 }
            )
        },
        7049 to {webSocketParams, updateStatus ->
            transformTemperatureGen2Mqtt2WebSocket(webSocketParams, updateStatus,
                fun(value: Float): Float { return value * 10 }
            )
        },
        7059 to {webSocketParams, updateStatus ->
            transformTemperatureGen2Mqtt2WebSocket(webSocketParams, updateStatus,
                fun(value: Float): Float { return value * 10 }
            )
        },
        7050 to {webSocketParams, updateStatus ->
            transformTemperatureGen2Mqtt2WebSocket(webSocketParams, updateStatus,
                fun(value: Float): Float { return value * 10 }
            )
        }
    ),
    "humidity" to mapOf(
        7014 to {webSocketParams, updateStatus ->
            transformHumidityMqtt2WebSocket(webSocketParams, updateStatus, "humidity",
                fun(value: Float): String { return String.format(Locale.US, "%.0f", value * 100) }
            )
        },
        7033 to {webSocketParams, updateStatus ->
            transformHumidityMqtt2WebSocket(webSocketParams, updateStatus, "humidity",
                fun(value: Float): String { return String.format(Locale.US, "%.1f", value) }
            )
        },
        7038 to {webSocketParams, updateStatus ->
            transformHumidityMqtt2WebSocket(webSocketParams, updateStatus, "humidity",
                fun(value: Float): Float { return value * 100 }
            )
        },
        7052 to {webSocketParams, updateStatus ->
            transformHumidityMqtt2WebSocket(webSocketParams, updateStatus, "humidity",
                fun(value: Float): Float { return value * 100 }
            )
        },
        7057 to {webSocketParams, updateStatus ->
            transformHumidityMqtt2WebSocket(webSocketParams, updateStatus, "humidity",
                fun(value: Number): Float { return value.toInt() * 100f }
            )
        },
        1779 to {webSocketParams, updateStatus ->
            transformHumidityMqtt2WebSocket(webSocketParams, updateStatus, "humidity",
                fun(value: Float): Float { return value * 100 }
            )
        },
        7062 to {webSocketParams, updateStatus ->
            transformHumidityMqtt2WebSocket(webSocketParams, updateStatus, "humidity",
                fun(value: Float): String { return String.format(Locale.US, "%.0f", value * 100) }
            )
        }
    ),
    "barometric-pressure" to mapOf(
        7057 to {webSocketParams, updateStatus ->
            transformPressureMqtt2WebSocket(webSocketParams, updateStatus,
                fun(value: Float): Int { return (value * 100).toInt() }
            )
        },
        1779 to {webSocketParams, updateStatus ->
            transform1779PressureMqtt2WebSocket(webSocketParams, updateStatus,
                fun(value: Double): Float { return (value * 100).toFloat() }
            )
        }
    ),
    "thermostat-target-setpoint" to mapOf(
        7017 to {webSocketParams, updateStatus ->
            transformThermostatTargetSetpointMqtt2WebSocket(7017, 10f, webSocketParams, updateStatus)
        },
        7043 to {webSocketParams, updateStatus ->
            transformThirdPartyThermostatTargetSetpointMqtt2WebSocket(10f, webSocketParams, updateStatus)
        },
        7049 to {webSocketParams, updateStatus ->
            transformThermostatTargetSetpointMqtt2WebSocket(7049, 10f, webSocketParams, updateStatus)
        },
        7059 to {webSocketParams, updateStatus ->
            transformThermostatTargetSetpointMqtt2WebSocket(7059, 10f, webSocketParams, updateStatus)
        },
        7050 to {webSocketParams, updateStatus ->
            transformThermostatTargetSetpointMqtt2WebSocket(7050, 10f, webSocketParams, updateStatus)
        }
    ),
    "fault" to mapOf(
        7017 to {webSocketParams, updateStatus ->
            transThermostatFaultMqtt2WebSocket(webSocketParams, updateStatus)
        },
        7028 to {webSocketParams, updateStatus ->
            webSocketParams.putAll(transFaultMqtt2WebSocket(updateStatus))
        },
        7029 to {webSocketParams, updateStatus ->
            webSocketParams.putAll(transFaultMqtt2WebSocket(updateStatus))
        },
        7027 to ::trans7027FaultMqtt2WebSocket,
        7032 to ::transformElectricityStatisticsSocketFaultMqtt2WebSocket,
        7034 to ::transformMotorFaultMqtt2WebSocket,
        7037 to ::trans7037FaultMqtt2WebSocket,
        7040 to ::transformMotorFaultMqtt2WebSocket,
        7054 to ::transform7054FaultMqtt2WebSocket,
        7049 to ::transformTRVGen2FaultMqtt2WebSocket,
        7059 to ::transformTRVGen2FaultMqtt2WebSocket,
        7050 to ::transform7050FaultMqtt2WebSocket
    ),
    "thermostat-mode" to mapOf(
        7017 to {webSocketParams, updateStatus ->
            transformThermostatModeMqtt2WebSocket(10f, webSocketParams, updateStatus)
        },
        7043 to {webSocketParams, updateStatus ->
            transformThirdPartyThermostatModeMqtt2WebSocket(webSocketParams, updateStatus)
        },
        7049 to {webSocketParams, updateStatus ->
            transformThermostatModeTrvGen2Mqtt2WebSocket(10f, webSocketParams, updateStatus)
        },
        7059 to {webSocketParams, updateStatus ->
            transformThermostatModeTrvGen2Mqtt2WebSocket(10f, webSocketParams, updateStatus)
        },
        7050 to {webSocketParams, updateStatus ->
            transformThermostatModeTrvGen2Mqtt2WebSocket(10f, webSocketParams, updateStatus)
        }
    ),
    "relaySeparate" to mapOf(
        7028 to ::transRelaySeparateMqtt2WebSocket,
        7029 to ::transRelaySeparateMqtt2WebSocket,
        7030 to ::transRelaySeparateMqtt2WebSocket,
        7040 to {webSocketParams, updateStatus ->
            transRelaySeparateToggleStartUpMqtt2WebSocket(2, webSocketParams, updateStatus)
        }
    ),
    "external" to mapOf(
        7010 to ::transSingleChannelExternalMqtt2WebSocket
    ),
    "toggle" to mapOf(
        7021 to ::transformMultiToggleMqtt2WebSocket,
        7022 to ::transformMultiToggleMqtt2WebSocket,
        7048 to ::transform7048ToggleMqtt2WebSocket
    ),
    "startup" to mapOf(
        7021 to ::transformPowerStartUpMqtt2WebSocket,
        7022 to ::transformPowerStartUpMqtt2WebSocket,
        7029 to {_, _, -> },
        7040 to {_, _, -> },
        7054 to ::transform7054StartUpMqtt2WebSocket
    ),
    "electric-current" to mapOf(
        7020 to {webSocketParams, updateStatus ->
            transformElectricCurrentMqtt2WebSocket(0.01f, webSocketParams, updateStatus, false)
        },
        7021 to {webSocketParams, updateStatus ->
            transformElectricCurrentMqtt2WebSocket(0.01f, webSocketParams, updateStatus, false)
        },
        7022 to {webSocketParams, updateStatus ->
            transformElectricCurrentMqtt2WebSocket(0.01f, webSocketParams, updateStatus, false)
        },
        7032 to {webSocketParams, updateStatus ->
            transformElectricCurrentMqtt2WebSocket(1f, webSocketParams, updateStatus, false)
        },
        7042 to {webSocketParams, updateStatus ->
            transformElectricCurrentMqtt2WebSocket(1f, webSocketParams, updateStatus, false)
        },
        7054 to {webSocketParams, updateStatus ->
            transformElectricCurrentMqtt2WebSocket(1f, webSocketParams, updateStatus, false, true)
        }
    ),
    "electric-power" to mapOf(
        7020 to {webSocketParams, updateStatus ->
            transformElectricPowerMqtt2WebSocket(0.01f, webSocketParams, updateStatus, false)
        },
        7021 to {webSocketParams, updateStatus ->
            transformElectricPowerMqtt2WebSocket(0.01f, webSocketParams, updateStatus, false)
        },
        7022 to {webSocketParams, updateStatus ->
            transformElectricPowerMqtt2WebSocket(0.01f, webSocketParams, updateStatus, false)
        },
        7032 to {webSocketParams, updateStatus ->
            transformElectricPowerMqtt2WebSocket(1f, webSocketParams, updateStatus, false)
        },
        7042 to {webSocketParams, updateStatus ->
            transformElectricPowerMqtt2WebSocket(1f, webSocketParams, updateStatus, false)
        },
        7054 to {webSocketParams, updateStatus ->
            transform7054ElectricPowerConfigMqtt2WebSocket(1f, webSocketParams, updateStatus, false)
        }
    ),
    "motor-control" to mapOf(
        7034 to ::transformMotorControlMqtt2WebSocket
    ),
    "percentage" to mapOf(
        7034 to ::transformPercentageMqtt2WebSocket
    ),
    "detect" to mapOf(
        3026 to ::transformDetectToLock,
        7003 to ::transformDetectToLock,
        2026 to ::transformDetectToMotion,
        7002 to ::transformDetectToMotion,
        7016 to ::transformDetectToHuman,
        4026 to ::transformDetectToWater,
        7019 to ::transformDetectToWater,
        5026 to ::transformDetectToSmoke
    ),
    "motion" to mapOf(
        7016 to ::transformMotionToHuman,
        7055 to ::transformMotionToHuman
    ),
    "illumination" to mapOf(
        7041 to ::transformIlluminationWithTrigTime
    ),
    "light-mode" to mapOf(
        7008 to {webSocketParams, updateStatus ->
            transformLightModeMqttMsg2WebSocket(webSocketParams, updateStatus, true)
        },
        7009 to {webSocketParams, updateStatus ->
            transformLightModeMqttMsg2WebSocket(webSocketParams, updateStatus, false)
        }
    ),
    "brightness" to mapOf(
        3258 to ::transformBrightnessMqttMsg2WebSocket
    ),
    "calibration" to mapOf(
        7042 to ::transformDimmableLightCalibrationMqtt2WebSocket,
        7051 to ::transformSNZB06P24CalibrationMqtt2WebSocket
    ),
    "chart" to mapOf(
        7038 to {webSocketParams, updateStatus ->
            transformChartMqtt2WebSocket(100f, webSocketParams, updateStatus)
        },
        7052 to {webSocketParams, updateStatus ->
            transformChartMqtt2WebSocket(100f, webSocketParams, updateStatus)
        },
        7062 to {webSocketParams, updateStatus ->
            transformChartMqtt2WebSocket(100f, webSocketParams, updateStatus)
        }
    ),
    "color-rgb" to mapOf(
        3258 to {webSocketParams, updateStatus ->
            val x = if(updateStatus.message["x"] == null) 0f else updateStatus.message["x"].toString().toFloat()
            // A missing x or y falls back to 0f, so a message without coordinates is still
            // converted. Going through toString() accepts both numbers and numeric strings. A
            // non-numeric value throws NumberFormatException.
            val y = if(updateStatus.message["y"] == null) 0f else updateStatus.message["y"].toString().toFloat()

            // The device reports colour as x/y coordinates, which are turned into RGB first and
            // then into HSV.
            val colorRGB: RGBColor = ColorUtils.xyToRgb(x, y)
            // The RGB components go straight into the HSV conversion, so their ranges must match
            // what rgbToHsv expects.
            val colorHSV = ColorUtils.rgbToHsv(colorRGB.r, colorRGB.g, colorRGB.b)
            // Only hue and saturation are sent on. The value part of the HSV result is dropped
            // here.
            webSocketParams["hue"] = colorHSV.h
            // Saturation comes from the same HSV result as hue, so both always describe the same
            // colour.
            webSocketParams["saturation"] = colorHSV.s
        }
    ),
    "adaptive-recovery-status" to mapOf(
        7043 to ::transformThirdPartyAdaptiveRecoveryStatusMqtt2WebSocket,
        7049 to {webSocketParams, updateStatus ->
            transformAdaptiveRecoveryStatusGen2Mqtt2WebSocket(webSocketParams, updateStatus, 10)
        },
        7059 to {webSocketParams, updateStatus ->
            transformAdaptiveRecoveryStatusGen2Mqtt2WebSocket(webSocketParams, updateStatus, 10)
        },
        7050 to {webSocketParams, updateStatus ->
            transformAdaptiveRecoveryStatusGen2Mqtt2WebSocket(webSocketParams, updateStatus, 10)
        }
    ),
    "screen-direction" to mapOf(
        7049 to ::transformScreenDirection2Mqtt2WebSocket,
        7059 to ::transformScreenDirection2Mqtt2WebSocket
    ),
    "alarm" to mapOf(
        7044 to ::transform7044AlarmMqtt2WebSocket
    )
)

/**
* WebSocket params that must be checked against other params of the same message before they are sent to MQTT
*/
val DistributeCheckRepeatedCapabilityMap: Map<String, Map<Int, (SubDevice, List<Map<String, Any>>, Map<String, Any>) -> Unit>> = mapOf(
    "switch" to mapOf(
        1257 to ::checkTransformLightPowerWebSocket2Mqtt,
        1258 to ::checkTransformLightPowerWebSocket2Mqtt,
        3258 to ::checkTransformLightPowerWebSocket2Mqtt,
        7008 to ::checkTransformLTypeLightPowerWebSocket2Mqtt,
        7009 to ::checkTransformLTypeLightPowerWebSocket2Mqtt,
        7021 to {subDevice, websocketParamsList, websocketParams ->
            checkTransformMultiPowerWebSocket2Mqtt(websocketParamsList, websocketParams)
        },
        7022 to {subDevice, websocketParamsList, websocketParams ->
            checkTransformMultiPowerWebSocket2Mqtt(websocketParamsList, websocketParams)
        },
        7042 to {subDevice, websocketParamsList, websocketParams ->
            checkTransformDimmableLightPowerWebSocket2Mqtt(websocketParamsList, websocketParams)
        }
    ),
    "configure" to mapOf(
        7029 to ::checkTransformDelayToggleStartUpWebSocket2Mqtt,
        7040 to ::checkTransformDelayToggleStartUpWebSocket2Mqtt,
        7054 to ::checkTransformDelayToggleStartupInvertWebSocket2Mqtt
    ),
    "switchModes" to mapOf(
        7040 to ::checkTransformRelaySeparationsSwitchModeWebSocket2Mqtt
    )
)

/**
* WebSocket keys that are turned into MQTT control messages
*/
val DistributeRepeatedWSKeyMap: Map<String, Map<Int, (SubDevice, Map<String, Any>) -> MqttControlMessage>> = mapOf(
    "relaySeparation" to mapOf(
        7054 to {subDevice, params ->
            transform7054RelaySeparateWebSocket2Mqtt(subDevice.mac, params)
        }
    ),
    "oneKwh" to oneKwhUiidMap,
    "brightness" to mapOf(
        7008 to ::transformColorTempWebSocket2Mqtt,
        7009 to {subDevice, params ->
            if (params["colorTemp"] != null) {
                // colorTemp is checked before hue and saturation. A params map with both goes down
                // the colour-temperature path.
                transformColorTempWebSocket2Mqtt(subDevice, params)
            } else if (params["saturation"] != null && params["hue"] != null) {
                // The RGB path needs both saturation and hue to be present. Either one alone falls
                // through to the empty message below.
                transformColorRgbToLightModeWebSocket2Mqtt(subDevice, params)
            } else {
                // When there is no colorTemp and no hue/saturation pair, an MqttControlMessage
                // with an empty topic and an empty payload is returned instead of null, so callers
                // always get a message object.
                MqttControlMessage("", emptyMap())
            }
        }
    ),
    "cctBrightness" to mapOf(
        7008 to ::transformColorTempWebSocket2Mqtt,
        7009 to ::transformColorTempWebSocket2Mqtt
    ),
    "colorTemp" to mapOf(
        7008 to ::transformColorTempWebSocket2Mqtt,
        7009 to ::transformColorTempWebSocket2Mqtt
    ),
    "rgbBrightness" to mapOf(
        7008 to ::transformColorRgbToLightModeWebSocket2Mqtt,
        7009 to ::transformColorRgbToLightModeWebSocket2Mqtt
    ),
    "colorRgb" to mapOf(
        7008 to ::transformColorRgbToLightModeWebSocket2Mqtt,
        7009 to ::transformColorRgbToLightModeWebSocket2Mqtt,
        3258 to ::transformColorRgbToXYModeWebSocket2Mqtt
    ),
    "startup" to mapOf(
        7010 to {subDevice, params ->
            transformConfigureStartUpWebSocket2Mqtt(subDevice.mac, params)
        },
        7011 to {subDevice, params ->
            transformToggleStartUpWebSocket2Mqtt(subDevice.mac, params)
        },
        7012 to {subDevice, params ->
            transformToggleStartUpWebSocket2Mqtt(subDevice.mac, params)
        },
        7013 to {subDevice, params ->
            transformToggleStartUpWebSocket2Mqtt(subDevice.mac, params)
        },
        7029 to {subDevice, params ->
            transformToggleStartUpWebSocket2Mqtt(subDevice.mac, params)
        },
        7030 to {subDevice, params ->
            transformToggleStartUpWebSocket2Mqtt(subDevice.mac, params)
        },
        7021 to {subDevice, params ->
            transformToggleStartUpWebSocket2Mqtt(subDevice.mac, params)
        },
        7022 to {subDevice, params ->
            transformToggleStartUpWebSocket2Mqtt(subDevice.mac, params)
        },
        7040 to {subDevice, params ->
            transformToggleStartUpWebSocket2Mqtt(subDevice.mac, params)
        },
        7054 to {subDevice, params ->
            transformConfigureStartUpWebSocket2Mqtt(subDevice.mac, params)
        }
    ),
    "enableDelay" to mapOf(
        7029 to {subDevice, params ->
            transformConfigureToggleStartUpWebSocket2Mqtt(subDevice.mac, params)
        },
        7040 to {subDevice, params ->
            transformConfigureToggleStartUpWebSocket2Mqtt(subDevice.mac, params)
        },
        7054 to {subDevice, params ->
            transformConfigureStartUpWebSocket2Mqtt(subDevice.mac, params)
        },
        7042 to {subDevice, params ->
            transformConfigureStartUpDelayWidthWebSocket2Mqtt(subDevice.mac, params)
        }
    ),
    "openPercent" to mapOf(
        1514 to {subDevice, params ->
            transformCurtainOpenPercentWebSocket2Mqtt(subDevice.mac, params)
        },
        7006 to {subDevice, params ->
            transformCurtainOpenPercentWebSocket2Mqtt(subDevice.mac, params)
        },
        7015 to {subDevice, params ->
            transformCurtainOpenPercentWebSocket2Mqtt(subDevice.mac, params)
        },
        7017 to {subDevice, params ->
            transformThermostatOpenPercentWebSocket2Mqtt(subDevice.mac, params)
        },
        7049 to {subDevice, params ->
            transformThermostatOpenPercentWebSocket2Mqtt(subDevice.mac, params)
        },
        7059 to {subDevice, params ->
            transformThermostatOpenPercentWebSocket2Mqtt(subDevice.mac, params)
        }
    ),
    "tempCorrection" to mapOf(
        7017 to {subDevice, params ->
            transformTempCorrectionWebSocket2MqttWithThreshold(subDevice.mac, params, 10f)
        },
        7014 to {subDevice, params ->
            transformTempCorrectionWebSocket2Mqtt(subDevice.mac, params)
        },
        7033 to {subDevice, params ->
            transformTempCorrectionWebSocket2Mqtt(subDevice.mac, params)
        },
        7038 to {subDevice, params ->
            transformTempCorrectionWebSocket2MqttWithThreshold(subDevice.mac, params, 100f)
        },
        7043 to {subDevice, params ->
            transformTempCorrectionWebSocket2MqttWithThreshold(subDevice.mac, params, 10f)
        },
        7052 to {subDevice, params ->
            transformTempCorrectionWebSocket2MqttWithThreshold(subDevice.mac, params, 100f)
        },
        7057 to {subDevice, params ->
            transformTempCorrectionWebSocket2MqttWithThreshold(subDevice.mac, params, 100f)
        },
        7062 to {subDevice, params ->
            transformTempCorrectionWebSocket2MqttWithThreshold(subDevice.mac, params, 100f)
        },
        7049 to {subDevice, params ->
            transformTempCorrectionWebSocket2MqttWithThreshold(subDevice.mac, params, 10f)
        },
        7059 to {subDevice, params ->
            transformTempCorrectionWebSocket2MqttWithThreshold(subDevice.mac, params, 10f)
        },
        7050 to {subDevice, params ->
            transformTempCorrectionWebSocket2MqttWithThreshold(subDevice.mac, params, 10f)
        }
    ),
    "humCorrection" to mapOf(
        7014 to {subDevice, params ->
            transformHumCorrectionWebSocket2Mqtt(subDevice.mac, params)
        },
        7033 to {subDevice, params ->
            transformHumCorrectionWebSocket2Mqtt(subDevice.mac, params)
        },
        7038 to {subDevice, params ->
            transformHumCorrectionWebSocket2MqttWithThreshold(subDevice.mac, params, 100f)
        },
        7052 to {subDevice, params ->
            transformHumCorrectionWebSocket2MqttWithThreshold(subDevice.mac, params, 100f)
        },
        7057 to {subDevice, params ->
            transformHumCorrectionWebSocket2MqttWithThreshold(subDevice.mac, params, 100f)
        },
        7062 to {subDevice, params ->
            transformHumCorrectionWebSocket2MqttWithThreshold(subDevice.mac, params, 100f)
        }
    ),
    "scheduleConfiguration" to mapOf(
        7017 to {subDevice, params ->
            transformThermostatScheduleConfigurationWebSocket2Mqtt(10f, subDevice.mac, params)
        }
    ),
    "getHistory" to mapOf(
        7027 to {subDevice, params ->
            transformWebSocketIrrigationGetHistory2Mqtt(subDevice.mac, params)
        },
        7032 to {subDevice, params ->
            transformGetHistoryWebSocket2Mqtt(subDevice.mac, params)
        }
    ),
    "switch" to mapOf(
        1009 to ::transformSinglePowerWebSocket2Mqtt,
        1256 to ::transformSinglePowerWebSocket2Mqtt,
        1257 to ::transformSinglePowerWebSocket2Mqtt,
        1258 to ::transformSinglePowerWebSocket2Mqtt,
        3258 to ::transformSinglePowerWebSocket2Mqtt,
        7004 to ::transformSinglePowerWebSocket2Mqtt,
        7005 to ::transformSinglePowerWebSocket2Mqtt,
        7008 to ::transformSinglePowerWebSocket2Mqtt,
        7009 to ::transformSinglePowerWebSocket2Mqtt,
        7010 to ::transformSinglePowerWebSocket2Mqtt,
        7021 to {subDevice, params ->
            transformMultiPowerWebSocket2Mqtt(2, subDevice, params)
        },
        7022 to {subDevice, params ->
            transformMultiPowerWebSocket2Mqtt(3, subDevice, params)
        },
        7032 to {subDevice, params ->
            MqttControlMessage("zigbee/device/" + subDevice.mac + "/update/power",
                mapOf("powerState" to if (params["switch"] == "on") "on" else "off"))
        },
        7034 to ::transformMotorPowerWebSocket2Mqtt,
        7027 to ::transformIrrigationPowerWebSocket2Mqtt,
        7047 to ::transformIrrigationPowerWithChannelWebSocket2Mqtt,
        7048 to ::transformIrrigationMultiPowerWithChannelWebSocket2Mqtt
    ),
    "calibration" to mapOf(
        7034 to {subDevice, params ->
            transformMotorCalibrationWebSocket2Mqtt(subDevice.mac, params)
        },
        7042 to {subDevice, params ->
            transformDimmableLightCalibrationWebSocket2Mqtt(subDevice.mac, params)
        },
        7049 to {subDevice, params ->
            transformTRVGen2CalibrationWebSocket2Mqtt(subDevice.mac, params)
        },
        7059 to {subDevice, params ->
            transformTRVGen2CalibrationWebSocket2Mqtt(subDevice.mac, params)
        }
    ),
    "swMode" to mapOf(
        7004 to {subDevice, params ->
            transformSwitchModeWebSocket2MqttWithoutReverse(subDevice.mac, params, "EDGE")
        },
        7029 to {subDevice, params ->
            transformToggleSwitchModeWebSocket2Mqtt(subDevice.mac, params)
        },
        7034 to {subDevice, params ->
            transformMotorSwitchModeWebSocket2Mqtt(subDevice.mac, params)
        },
        7040 to {subDevice, params ->
            transformToggleSwitchModeWebSocket2Mqtt(subDevice.mac, params)
        },
        7042 to {subDevice, params ->
            transformDimmableLightSwitchModeWebSocket2Mqtt(subDevice.mac, params)
        }
    ),
    "detectInterval" to mapOf(
        7002 to ::transformSensitivityWebSocket2Mqtt,
        2026 to ::transformSensitivityWebSocket2Mqtt
    ),
    "tempThresholdRange" to mapOf(
        7038 to {subDevice, params ->
            transformTempThresholdRangeWebSocket2Mqtt(subDevice.mac, params, 100f)
        },
        7052 to {subDevice, params ->
            transformTempThresholdRangeWebSocket2Mqtt(subDevice.mac, params, 100f)
        },
        7057 to {subDevice, params ->
            transformTempThresholdRangeWebSocket2Mqtt(subDevice.mac, params, 100f)
        },
        7062 to {subDevice, params ->
            transformTempThresholdRangeWebSocket2Mqtt(subDevice.mac, params, 100f)
        }
    ),
    "humiThresholdRange" to mapOf(
        7038 to {subDevice, params ->
            transformHumiThresholdRangeWebSocket2Mqtt(subDevice.mac, params, 100f)
        },
        7052 to {subDevice, params ->
            transformHumiThresholdRangeWebSocket2Mqtt(subDevice.mac, params, 100f)
        },
        7057 to {subDevice, params ->
            transformHumiThresholdRangeWebSocket2Mqtt(subDevice.mac, params, 100f)
        },
        7062 to {subDevice, params ->
            transformHumiThresholdRangeWebSocket2Mqtt(subDevice.mac, params, 100f)
        }
    ),
    "pressureThresholdRange" to mapOf(
        7057 to {subDevice, params ->
            transformPressureThresholdRangeWebSocket2Mqtt(subDevice.mac, params, 100f)
        }
    ),
    "humiComfort" to mapOf(
        7038 to {subDevice, params ->
            transformHumiThermostatModeDetectWebSocket2Mqtt(subDevice.mac, params, 100f)
        },
        7052 to {subDevice, params ->
            transformHumiThermostatModeDetectWebSocket2Mqtt(subDevice.mac, params, 100f)
        },
        7057 to {subDevice, params ->
            transformHumiThermostatModeDetectWebSocket2Mqtt(subDevice.mac, params, 100f)
        },
        7062 to {subDevice, params ->
            transformHumiThermostatModeDetectWebSocket2Mqtt(subDevice.mac, params, 100f)
        }
    ),
    "tempComfort" to mapOf(
        7038 to {subDevice, params ->
            transformTempThermostatModeDetectWebSocket2Mqtt(subDevice.mac, params, 100f)
        },
        7052 to {subDevice, params ->
            transformTempThermostatModeDetectWebSocket2Mqtt(subDevice.mac, params, 100f)
        },
        7057 to {subDevice, params ->
            transformTempThermostatModeDetectWebSocket2Mqtt(subDevice.mac, params, 100f)
        },
        7062 to {subDevice, params ->
            transformTempThermostatModeDetectWebSocket2Mqtt(subDevice.mac, params, 100f)
        }
    ),
    "pressureComfort" to mapOf(
        7057 to {subDevice, params ->
            transformPressureThermostatModeDetectWebSocket2Mqtt(subDevice.mac, params, 100f)
        }
    ),
    "workMode" to mapOf(
        7043 to {subDevice, params ->
            transformThirdPartyThermostatModeWebSocket2Mqtt(subDevice.mac, params)
        }
    ),
    "fullCompTime" to mapOf(
        7034 to {subDevice, params ->
            transformFullCompTimeWithEnableWebSocketToMqtt(subDevice.mac, params)
        }
    ),
    "history" to mapOf(
        7047 to {subDevice, params ->
            transformWaterValveHistoryWebSocket2Mqtt(subDevice, params)
        },
        7048 to {subDevice, params ->
            transformWaterValveHistoryWebSocket2Mqtt(subDevice, params)
        },
        7032 to {subDevice, params ->
            transform7032HistoryWebSocket2Mqtt(subDevice.mac, params)
        },
        7054 to {subDevice, params ->
            transform7054HistoryWebSocket2Mqtt(subDevice.mac, params)
        },
        7049 to {subDevice, params ->
            transformChartHistoryWebSocket2Mqtt(subDevice.mac, params)
        },
        7050 to {subDevice, params ->
            transformChartHistoryWebSocket2Mqtt(subDevice.mac, params)
        }
    ),
    "judgeTime" to mapOf(
        7051 to {subDevice, params ->
            transformJudgeTimeWebSocket2MotionMqtt(subDevice.mac, params)
        }
    ),
    "pressureCorrection" to mapOf(
        7057 to {subDevice, params ->
            transformPressureCorrectionWebSocket2Mqtt(subDevice.mac, params, 100f)
        }
    ),
    "direction" to mapOf(
        7049 to {subDevice, params ->
            transformDirectionWebSocket2Mqtt(subDevice.mac, params)
        },
        7059 to {subDevice, params ->
            transformDirectionWebSocket2Mqtt(subDevice.mac, params)
        }
    ),
    "workModeTime" to mapOf(
        7049 to {subDevice, params ->
            transformTrvGen2TimerDurationWebSocket2Mqtt(subDevice.mac, params)
        },
        7050 to {subDevice, params ->
            transformTrvGen2TimerDurationWebSocket2Mqtt(subDevice.mac, params)
        },
        7059 to {subDevice, params ->
            transformTrvGen2TimerDurationWebSocket2Mqtt(subDevice.mac, params)
        }
    )
)

/**
* Device settings that are turned into WebSocket params
*/
val DistributeRepeatedSettings2WSKeyMap: Map<String, Map<Int, (MutableMap<String, Any>, Map<String, Any>?, String?) -> Unit>> = mapOf(
    "power-consumption" to mapOf(
        7054 to {websocketParams, settings, _ ->
            transform7054PowerConsumptionMqttCapability2WebSocket(websocketParams, settings)
        }
    ),
    "temperature" to mapOf(
        7017 to {websocketParams, settings, _ ->
            transformThermostatTempCorrectionMqttCapability2WebSocket(10f, websocketParams, settings)
        },
        7014 to {websocketParams, settings, _ ->
            transformTemperatureSettings(websocketParams, settings)
        },
        7033 to {websocketParams, settings, _ ->
            transformTemperatureSettings(websocketParams, settings)
        },
        7038 to {websocketParams, settings, _ ->
            transformTemperatureSettingsWithThreshold(websocketParams, settings, 100f)
        },
        7052 to {websocketParams, settings, _ ->
            transformTemperatureSettingsWithThreshold(websocketParams, settings, 100f)
        },
        7057 to {websocketParams, settings, _ ->
            transformTemperatureSettingsWithThreshold(websocketParams, settings, 100f)
        },
        1779 to {websocketParams, settings, _ ->
            transformTemperatureSettingsWithThreshold(websocketParams, settings, 100f)
        },
        7062 to {websocketParams, settings, _ ->
            transformTemperatureSettingsWithThreshold(websocketParams, settings, 100f)
        },
        7049 to {websocketParams, settings, _ ->
            transformThermostatTempCorrectionMqttCapability2WebSocket(10f, websocketParams, settings)
        },
        7059 to {websocketParams, settings, _ ->
            transformThermostatTempCorrectionMqttCapability2WebSocket(10f, websocketParams, settings)
        },
        7050 to {websocketParams, settings, _ ->
            transformThermostatTempCorrectionMqttCapability2WebSocket(10f, websocketParams, settings)
        }
    ),
    "humidity" to mapOf(
        7014 to {websocketParams, settings, _ ->
            transformHumiditySettings(websocketParams, settings)
        },
        7033 to {websocketParams, settings, _ ->
            transformHumiditySettings(websocketParams, settings)
        },
        7052 to {websocketParams, settings, _ ->
            transformHumiditySettingsWithThreshold(websocketParams, settings, 100f)
        },
        7057 to {websocketParams, settings, _ ->
            transformHumiditySettingsWithThreshold(websocketParams, settings, 100f)
        },
        1779 to {websocketParams, settings, _ ->
            transformHumiditySettingsWithThreshold(websocketParams, settings, 100f)
        },
        7062 to {websocketParams, settings, _ ->
            transformHumiditySettingsWithThreshold(websocketParams, settings, 100f)
        }
    ),
    "thermostat-target-setpoint@boost-mode" to mapOf(
        7017 to {websocketParams, settings, _ ->
            transformBoostDuration(websocketParams, settings)
        },
        7049 to {websocketParams, settings, _ ->
            transformBoostDuration(websocketParams, settings)
        },
        7050 to {websocketParams, settings, _ ->
            transformBoostDuration(websocketParams, settings)
        },
        7059 to {websocketParams, settings, _ ->
            transformBoostDuration(websocketParams, settings)
        }
    ),
    "thermostat-target-setpoint@timer-mode" to mapOf(
        7017 to {websocketParams, settings, _ ->
            transformTimerModeEndTime(websocketParams, settings)
        },
        7038 to {websocketParams, settings, _ ->
            transformHumiditySettingsWithThreshold(websocketParams, settings, 100f)
        },
        7049 to {websocketParams, settings, _ ->
            transformTrvGen2TimerModeEndTime(websocketParams, settings)
        },
        7059 to {websocketParams, settings, _ ->
            transformTrvGen2TimerModeEndTime(websocketParams, settings)
        },
        7050 to {websocketParams, settings, _ ->
            transformTrvGen2TimerModeEndTime(websocketParams, settings)
        }
    ),
    "thermostat-target-setpoint" to mapOf(
        7017 to {websocketParams, settings, _ ->
            transformThermostatTargetSetpointMqttCapability2WebSocket(10f, websocketParams, settings)
        },
        7038 to {websocketParams, settings, _ ->
            transformThermostatTargetSetpointMqttCapability2WebSocket(100f, websocketParams, settings)
        },
        7049 to {websocketParams, settings, _ ->
            transformThermostatTargetSetpointGen2MqttCapability2WebSocket(10f, websocketParams, settings)
        },
        7059 to {websocketParams, settings, _ ->
            transformThermostatTargetSetpointGen2MqttCapability2WebSocket(10f, websocketParams, settings)
        },
        7050 to {websocketParams, settings, _ ->
            transformThermostatTargetSetpoint7050MqttCapability2WebSocket(10f, websocketParams, settings)
        }
    ),
    "inching" to mapOf(
        7020 to {websocketParams, settings, _ ->
            transformPowerInchingMqttCapabilities2WebSocket(websocketParams, settings)
        },
        7042 to {websocketParams, settings, _ ->
            transformSingleInchingMqttCapabilities2WebSocket(websocketParams, settings)
        },
        7054 to {websocketParams, settings, _ ->
            transformSingleInching7054MqttCapabilities2WebSocket(websocketParams, settings)
        }
    ),
    "toggle-inching" to mapOf(
        7021 to {websocketParams, settings, _ ->
            transformPowerToggleInchingMqttCapabilities2WebSocket(websocketParams, settings)
        },
        7022 to {websocketParams, settings, _ ->
            transformPowerToggleInchingMqttCapabilities2WebSocket(websocketParams, settings)
        }
    ),
    "threshold-breaker" to mapOf(
        7014 to {websocketParams, settings, _ ->
            transformThresholdSettings(websocketParams, settings)
        },
        7020 to {websocketParams, settings, _ ->
            transformThresholdSettings(websocketParams, settings)
        },
        7021 to {websocketParams, settings, _ ->
            transformThresholdSettings(websocketParams, settings)
        },
        7022 to {websocketParams, settings, _ ->
            transformThresholdSettings(websocketParams, settings)
        },
        7032 to {websocketParams, settings, _ ->
            transformThresholdBreakerMqttCapability2WebSocket(1, websocketParams, settings)
        },
        7054 to {websocketParams, settings, _ ->
            transform7054ThresholdBreakerMqttCapability2WebSocket(1, websocketParams, settings)
        }
    ),
    "detect" to mapOf(
        7016 to {websocketParams, settings, _ ->
            transformDetectSettingsToJudgeTimeAndSensitivity(websocketParams, settings)
        }
    ),
    "motion" to mapOf(
        7016 to {websocketParams, settings, _ ->
            transformMotionSettingsToJudgeTimeAndSensitivity(websocketParams, settings)
        },
        7055 to {websocketParams, settings, _ ->
            transformMotionSettingsToJudgeTimeAndSensitivity(websocketParams, settings)
        }
    ),
    "calibration" to mapOf(
        7042 to {websocketParams, settings, _ ->
            transformDimmableLightCalibrationSettings(websocketParams, settings)
        }
    ),
    "barometric-pressure" to mapOf(
        7057 to {websocketParams, settings, _ ->
            transformBarometricPressureSettings(websocketParams, settings, 100)
        }
    ),
    "thermostat-mode-detect" to mapOf(
        7057 to {websocketParams, settings, key ->
            transformThermostatModeDetectSettings(websocketParams, key, settings, { it.toInt() * 100 })
        },
        7062 to {websocketParams, settings, key ->
            transformThermostatModeDetectSettings(websocketParams, key, settings, { it.toInt() * 100 })
        }
    ),
    "motor-clb" to mapOf(
        7049 to {websocketParams, settings, key ->
            transformThermostatModeDetectSettings(websocketParams, key, settings)
        },
        7059 to {websocketParams, settings, key ->
            transformThermostatModeDetectSettings(websocketParams, key, settings)
        }
    )
)

/**
* MQTT read replies that are turned into WebSocket params
*/
val DistributeMqttRead2WSKeyMap: Map<String, Map<Int, (MutableMap<String, Any>, UpdateStatus) -> Unit>> = mapOf(
    "electric-current" to mapOf(
        7020 to {websocketParams, updateStatus ->
            transformElectricCurrentMqtt2WebSocket(0.01f, websocketParams, updateStatus, true)
        },
        7021 to {websocketParams, updateStatus ->
            transformElectricCurrentMqtt2WebSocket(0.01f, websocketParams, updateStatus, true)
        },
        7022 to {websocketParams, updateStatus ->
            transformElectricCurrentMqtt2WebSocket(0.01f, websocketParams, updateStatus, true)
        },
        7032 to {websocketParams, updateStatus ->
            transformElectricCurrentMqtt2WebSocket(1f, websocketParams, updateStatus, true)
        },
        7054 to {websocketParams, updateStatus ->
            transformElectricCurrentMqtt2WebSocket(1f, websocketParams, updateStatus, true)
        }
    ),
    "power-consumption" to mapOf(
        7020 to ::transformPowerConsumptionRead,
        7021 to ::transformPowerConsumptionRead,
        7022 to ::transformPowerConsumptionRead,
        7032 to ::transform7032PowerConsumptionRead,
        7054 to ::transform7054PowerConsumptionRead
    )
)
