/*
 * Translates between the MQTT messages of Zigbee sub-devices and the flat key/value params of the
 * WebSocket side, in both directions, and also converts capability settings and read replies. Each
 * direction looks up a table keyed first by capability name and then by the device's uiid, and
 * uses a generic transform when no device-specific handler exists. Incoming MQTT updates are
 * routed by substrings of their topic into one merged WebSocket map. Outgoing WebSocket params are
 * first split into groups by checkTransformWebSocket2MqttList, and transformWebSocket2Mqtt then
 * turns each group into one topic and parameter map. Every entry point catches exceptions and logs
 * them, then returns a partial map, an empty-topic message or null.
 */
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
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.zigbee.getColorModelValue
import com.galrenex.zigbee.config.CapabilityMap
import com.galrenex.zigbee.device.transform.ws2mqtt.checkOverheatWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.checkTransformChannelWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.checkTransformCorrectionWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.checkTransformFrequentModeWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.checkTransformStartUpDelayWidthWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.checkTransformStepperWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.checkTransformThermostatModeDetectWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.checkTransformThresholdRangeWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.checkTransformToggleStartUpWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.checkWorkModeWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transform7047PlanDelayFromSceneListWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transform7048PlanDelayFromSceneListWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.handelWebSocket2MqttTransform
import com.galrenex.zigbee.device.transform.ws2mqtt.thermostatConfigureWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformAlarmSettingWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformAlarmSwitchWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformAlarmWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformAutoAlarmSettingWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformBoostDurationWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformCalibrationWebSocketToMqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformChildLockWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformClearLimitWebSocketToMqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformColorRgbWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformDetectionAreaWebSocket2MotionMqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformDetectionWebSocket2MotionMqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformDimmableLightCalibrationConfigureWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformFrequentModeWebSocket2DetectMqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformFullCompTimeWebSocketToMqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformHumiThermostatModeDetectWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformHumiThresholdRangeWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformHundredDaysKwhWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformIlluminationCorrectionWebSocket2MotionMqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformInchingWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformJudgeTimeAndSensitivityWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformLightModeWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformLowBatteryStatusWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformOneKwhWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformOverloadWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformPlanWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformPowerInchingWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformPowerWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformProtectedSetWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformRelaySeparateWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformResetMaxMinRecordWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformResetSettingWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformRunningModeWebSocketToMqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformScenePowWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformSetLimitWebSocketToMqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformSingleInchingWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformStartUpWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformStepperWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformSwitchModeWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformSwitchesWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformTargetTempWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformTemControlValueWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformTemControlWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformTemSouceWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformTempThermostatModeDetectWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformTempThresholdRangeWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformThermostatClosePercentWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformThermostatModeWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformThirdPartyTargetTempWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformThresholdWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformTimerDurationWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformUiActiveWebSocket2DetectMqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformUploadKwhWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformVolumeUnitWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformWakeupDeviceWebSocket2Mqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformWebSocketIrrigationAutoActionToMqtt
import com.galrenex.zigbee.device.transform.ws2mqtt.transformWindowSwitchWebSocket2Mqtt
import java.util.LinkedHashMap
import com.galrenex.common.service_manager.BaseCapability
import com.galrenex.zigbee.device.transform.mqtt_read2ws.handelTransformMqttRead2WebSocket
import com.galrenex.zigbee.device.transform.mqtt_read2ws.transformWaterValveStatsRead
import com.galrenex.zigbee.device.transform.mqtt_read2ws.transformWorkStatusRead
import com.galrenex.zigbee.device.transform.settings2ws.handelTransformMqttSetting2WebSocket
import com.galrenex.zigbee.device.transform.settings2ws.transformAlarmSettings
import com.galrenex.zigbee.device.transform.settings2ws.transformDetectSettings
import com.galrenex.zigbee.device.transform.settings2ws.transformDeviceNotificationMqttCapability2WebSocket
import com.galrenex.zigbee.device.transform.settings2ws.transformElectricCostMqttCapability2WebSocket
import com.galrenex.zigbee.device.transform.settings2ws.transformElectricPowerMqttCapability2WebSocket
import com.galrenex.zigbee.device.transform.settings2ws.transformIlluminationSettings
import com.galrenex.zigbee.device.transform.settings2ws.transformInchingMqttCapabilities2WebSocket
import com.galrenex.zigbee.device.transform.settings2ws.transformLightModeMqttCapability2WebSocket
import com.galrenex.zigbee.device.transform.settings2ws.transformMotionSettings
import com.galrenex.zigbee.device.transform.settings2ws.transformMotorClbSettings
import com.galrenex.zigbee.device.transform.settings2ws.transformMotorSpeedSettings
import com.galrenex.zigbee.device.transform.settings2ws.transformOccupancySettings
import com.galrenex.zigbee.device.transform.settings2ws.transformPowerConsumptionMqttCapability2WebSocket
import com.galrenex.zigbee.device.transform.settings2ws.transformStartupSettings
import com.galrenex.zigbee.device.transform.settings2ws.transformThermostatModeDetectSettings
import com.galrenex.zigbee.device.transform.settings2ws.transformToggleInchingMqttCapabilities2WebSocket
import com.galrenex.zigbee.device.transform.settings2ws.transformVoltageMqttCapability2WebSocket
import com.galrenex.zigbee.device.transform.settings2ws.transformWaterValueLocation
import com.galrenex.zigbee.device.transform.settings2ws.transformWaterValueSchedule
import com.galrenex.zigbee.device.transform.settings2ws.transformWaterValueSettings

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
    "switch-mode" to mapOf<Int, (MutableMap<String, Any>, UpdateStatus) -> Unit>(
        7004 to { webSocketParams, updateStatus -> transformGenericSwitchModeMqtt2WebSocket(webSocketParams, updateStatus) },
        7008 to {webSocketParams, updateStatus ->
            if(updateStatus.message["switchMode"] == "FLEXIBLE") {
                // Handlers in the switch-mode table write WebSocket params from an MQTT
                // switch-mode update. For uiid 7008 only the FLEXIBLE and DIMMER modes produce
                // output. FLEXIBLE sets quickSwitch and DIMMER sets dimming, each 1 when
                // switchReverse is exactly Boolean true and 0 otherwise, so a missing
                // switchReverse reads as 0. transformWebSocket2Mqtt turns quickSwitch or dimming
                // back into the same mode, with switchReverse set from the value 1. So
                // {switchMode: DIMMER, switchReverse: true} becomes dimming = 1, and dimming = 1
                // becomes DIMMER with switchReverse true again.
                webSocketParams["quickSwitch"] = if(updateStatus.message["switchReverse"] == true) 1 else 0
            }
            else if(updateStatus.message["switchMode"] == "DIMMER") {
                // Written only in DIMMER mode, so one update sets at most one of quickSwitch and
                // dimming; DIMMER with switchReverse false gives dimming = 0 rather than leaving
                // the key out.
                webSocketParams["dimming"] = if(updateStatus.message["switchReverse"] == true) 1 else 0
            }
        },
        7009 to {webSocketParams, updateStatus ->
            if(updateStatus.message["switchMode"] == "FLEXIBLE") {
                // uiid 7009 has a body identical to the one for 7008, written out separately, so a
                // change to one mapping does not reach the other and both lambdas have to be
                // edited together.
                webSocketParams["quickSwitch"] = if(updateStatus.message["switchReverse"] == true) 1 else 0
            }
            else if(updateStatus.message["switchMode"] == "DIMMER") {
                // As for 7008, a switchMode other than FLEXIBLE or DIMMER leaves webSocketParams
                // untouched, so such an update adds no switch-mode key at all to the merged map.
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
            // Both coordinates go through toString before toFloat, so numbers and numeric strings
            // are both accepted. A missing x or y becomes 0f. A non-numeric string throws
            // NumberFormatException out of the handler to whoever invoked it.
            val y = if(updateStatus.message["y"] == null) 0f else updateStatus.message["y"].toString().toFloat()

            // The colour goes from xy to RGB and then from RGB to HSV through ColorUtils; only the
            // hue and saturation of the result are kept, and brightness is handled by the separate
            // brightness branch of transformMqtt2WebSocket.
            val colorRGB: RGBColor = ColorUtils.xyToRgb(x, y)
            val colorHSV = ColorUtils.rgbToHsv(colorRGB.r, colorRGB.g, colorRGB.b)
            // hue and saturation are stored as whatever types the HSV result of ColorUtils
            // carries, with no rounding or scaling here.
            webSocketParams["hue"] = colorHSV.h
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
val DistributeCheckRepeatedCapabilityMap: Map<String, Map<Int, (SubDevice, MutableList<Map<String, Any?>>, Map<String, Any?>) -> Unit>> = mapOf(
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
                // DistributeRepeatedWSKeyMap tables map a WebSocket key and a uiid to a function
                // that returns a complete MqttControlMessage. For uiid 7009 a brightness group is
                // routed by the keys that come with it. A colorTemp key sends it through the
                // colour-temperature transform. Without colorTemp, both hue and saturation must be
                // present to use the RGB light-mode transform.
                transformColorTempWebSocket2Mqtt(subDevice, params)
            } else if (params["saturation"] != null && params["hue"] != null) {
                // Only hue and saturation together qualify; a group with just one of them and no
                // colorTemp falls through to the empty message below.
                transformColorRgbToLightModeWebSocket2Mqtt(subDevice, params)
            } else {
                // The empty topic and empty params have the same shape as the failure value of
                // transformWebSocket2Mqtt, so a 7009 brightness group with neither colour
                // temperature nor full hue and saturation produces a message whose topic is "".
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
        7002 to ::transformDetectIntervalWebSocket2Mqtt,
        2026 to ::transformDetectIntervalWebSocket2Mqtt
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
val DistributeRepeatedSettings2WSKeyMap: Map<String, Map<Int, (MutableMap<String, Any?>, Map<String, Any?>?, String?) -> Unit>> = mapOf(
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


/**
 * Protocol utils.
 */


fun HashMap<String, Map<Int, ((MutableMap<String, Any>, UpdateStatus) -> Unit)?>>.register(
    key: String,
    action: Pair<Int, ((MutableMap<String, Any>, UpdateStatus) -> Unit)?>
) {
    // register adds one uiid handler under a capability key of a mutable outer HashMap and creates
    // the inner map on first use. Registering the same uiid again under the same key replaces the
    // earlier handler. A null handler is stored as a value and does not remove the entry.
    val distributeMap = get(key)

    // No inner map exists yet for this key, so a fresh mutable map is built that holds only this
    // handler, and it is stored under key.
    if (distributeMap == null) {
        val newDistributeMap = mutableMapOf<Int, ((MutableMap<String, Any>, UpdateStatus) -> Unit)?>()
        newDistributeMap[action.first] = action.second

        put(key, newDistributeMap)
        return
    }

    // The cast only changes the static type. The next line writes into the same inner map object
    // that is already stored under key, so every holder of a reference to that inner map sees the
    // new handler.
    distributeMap as MutableMap
    distributeMap[action.first] = action.second
    // HashMap.put replaces the value with the identical object, so re-storing the inner map leaves
    // the outer map's contents as they were apart from the new inner entry.
    put(key, distributeMap)
}

/**
 * Transform MQTT protocol to websocket protocol.
 */
fun transformMqtt2WebSocket(mqttMessage: Map<String, UpdateStatus>): MutableMap<String, Any> {
    // All entries of mqttMessage write into this one map. When two topics produce the same
    // WebSocket key, the entry iterated later overwrites the earlier one, following the iteration
    // order of the map passed in.
    val webSocketMap = mutableMapOf<String, Any>()
    // 获取当前时间
    val startTimeMillis = System.currentTimeMillis()
    // A single try covers the whole loop. An exception from any entry ends processing of the
    // remaining entries, and the keys already written are still returned after the error is
    // logged.
    try {
        for (entry in mqttMessage) {
            val topic = entry.key
            val value = entry.value
            // The device is found from the MAC carried in the UpdateStatus, not from the topic. An
            // unknown MAC makes the !! throw NullPointerException, and the catch below turns that
            // into an early return of the partial map.
            val zigbeeDevice: SubDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(value.deviceMac)!!
            // uiid selects the device-specific handler in every table lookup below; some branches
            // read zigbeeDevice.uiid directly, which is the same value.
            val uiid = zigbeeDevice.uiid
            val deviceId = zigbeeDevice.deviceid
            // Logs the full input map on every iteration; the same startTimeMillis appears in the
            // log line written after each conversion, so the two lines can be matched.
            Log.d("zigbee_protocol", "transformMqtt2WebSocket mqttMessage: $mqttMessage | deviceId=${deviceId} | transformMillis=${startTimeMillis}")
            // Branches are tested from top to bottom and only the first match runs. A topic that
            // contains several fragments therefore goes to the earliest branch, which is why
            // longer fragments such as power-percentage, smoke@numeric, illumination-level and
            // /updated/co@numeric sit above the shorter fragments they contain. Most branches look
            // up a table by uiid and invoke the handler. The ?: run fallback runs only when the
            // lookup returns null, because an invoked handler returns Unit, which is never null.
            when {
                // endsWith rather than contains keeps topics such as power-consumption,
                // electric-power and power-percentage out of this branch, because none of them
                // ends with the exact segment /power.
                topic.endsWith("/power") -> {
                    // The power table passes a channel count of 1, 2, 3 or 4 to
                    // transformPowerToSwitches, which builds a switches value from powerState.
                    // uiid 7020 instead writes a single switch Boolean that is true only when
                    // powerState equals "on". uiids 7021 and 7022 go through
                    // transformMultiPowerMqtt2WebSocket with 2 and 3.
                    DistributeRepeatedCapabilityMap["power"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        // uiid 7047 has no power table entry and its transform needs the device
                        // object, which the table's two-argument handler type cannot carry, so it
                        // is special-cased here.
                        if (zigbeeDevice.uiid == 7047) {
                            transformMultiPower7047Mqtt2WebSocket(zigbeeDevice, webSocketMap, value)
                        } else {
                            // The generic fallback copies powerState unchanged into switch; a
                            // message without powerState throws at the !! and ends the loop.
                            webSocketMap["switch"] = value.message["powerState"]!!
                        }
                    }
                }

                topic.contains("availability") -> {
                    // The online flag is copied exactly as sent; a missing online field throws at
                    // !! and ends the loop.
                    webSocketMap["online"] = value.message["online"]!!
                }

                topic.contains("multi-press") -> {
                    // Only uiid 7039 has a multi-press handler; every other device uses
                    // transformMultiPressMqtt2WebSocket.
                    DistributeRepeatedCapabilityMap["multi-press"]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transformMultiPressMqtt2WebSocket(webSocketMap, value)
                    }
                }

                topic.contains("/press") -> {
                    // Handlers in pressDistributeRepeatedCapabilityMap take the topic and the
                    // device in addition to the map and message, the same arguments as the generic
                    // transformPressMqtt2WebSocket used when no handler is found.
                    pressDistributeRepeatedCapabilityMap?.get(uiid)?.let {
                        it.invoke(topic, webSocketMap, value, zigbeeDevice)
                    } ?: run {
                        transformPressMqtt2WebSocket(topic, webSocketMap, value, zigbeeDevice)
                    }
                }

                topic.contains("/updated/humidity") -> {
                    // The humidity table chooses the output form per uiid. 7014 and 7062 send a
                    // whole-number String of value times 100 (45.67 gives "4567"), and 7033 a
                    // one-decimal String of the raw value (45.67 gives "45.7"). 7038, 7052 and
                    // 1779 send the Float times 100 (4567.0). 7057 truncates to Int before
                    // multiplying, so 45.67 gives 4500.0.
                    DistributeRepeatedCapabilityMap["humidity"]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        // The fallback matches the 7014 form, value times 100 rounded to a whole
                        // number and sent as a String. Locale.US keeps the output independent of
                        // the device's default locale. A humidity that is not a Number throws
                        // ClassCastException and ends the loop.
                        webSocketMap["humidity"] = String.format(
                            Locale.US,
                            "%.0f",
                            (value.message["humidity"] as Number).toFloat() * 100
                        )
                    }
                }

                topic.contains("brightness") -> {
                    // Only uiid 3258 has a brightness handler; every other device copies
                    // brightness as sent, and a missing field throws at !!.
                    DistributeRepeatedCapabilityMap["brightness"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        webSocketMap["brightness"] = value.message["brightness"]!!
                    }
                }

                topic.contains("/updated/temperature") -> {
                    // Temperature has no fallback, so when the lookup finds no handler no
                    // temperature key is written at all. In the temperature table, 1770, 1775 and
                    // 7014 give a whole-number String of value times 100 (21.5 gives "2150"), and
                    // 7033 gives a one-decimal String. 7017, 7043, 7049, 7050 and 7059 multiply by
                    // 10 (21.5 gives 215.0). 7038, 7052, 7057, 1779 and 7062 multiply by 100 as a
                    // Float.
                    DistributeRepeatedCapabilityMap[CapabilityMap.temperature.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }

                topic.contains("/updated/barometric-pressure") -> {
                    // Barometric pressure also has no fallback. In the table, uiid 7057 sends
                    // value times 100 truncated to Int (1013.25 gives 101325), and uiid 1779
                    // applies the same scaling to a Double and converts the result to Float.
                    DistributeRepeatedCapabilityMap[CapabilityMap.barometricPressure.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }

                topic.contains("color-temperature") -> {
                    // colorTemperature is copied unchanged into colorTemp; transformWebSocket2Mqtt
                    // performs the reverse renaming for devices without a colorTemp table entry.
                    webSocketMap["colorTemp"] = value.message["colorTemperature"]!!
                }

                topic.contains("color-rgb") -> {
                    // For uiid 3258 the colour model stored for the device decides the decoding
                    // below. Other uiids use their color-rgb table handler when there is one, and
                    // otherwise the red, green and blue fields.
                    val colorRgbAction = DistributeRepeatedCapabilityMap["color-rgb"]?.get(zigbeeDevice.uiid)
                    when {
                        zigbeeDevice.uiid == 3258 -> {
                            // A null colour model is treated as "rgb"; an unrecognised model
                            // string falls to the else branch, which decodes x and y in the same
                            // way as "xy".
                            when (getColorModelValue(zigbeeDevice) ?: "rgb") {
                                "xy" -> {
                                    // Each coordinate may be a number or a numeric string, and a
                                    // missing one defaults to 0f, so a message with only x still
                                    // converts, using y = 0.
                                    val x = value.message["x"]?.toString()?.toFloat() ?: 0f
                                    val y = value.message["y"]?.toString()?.toFloat() ?: 0f
                                    val color = ColorUtils.xyToRgb(x,y)
                                    val hsv = ColorUtils.rgbToHsv(color.r,color.g,color.b)
                                    webSocketMap["hue"] = hsv.h
                                    webSocketMap["saturation"] = hsv.s
                                }
                                "hsv" -> {
                                    // In hsv mode hue and saturation are passed straight through
                                    // as Int. Because the value goes through toString before
                                    // toInt, a value that prints with a decimal point, such as
                                    // 12.0, throws NumberFormatException and ends the loop.
                                    val hue = value.message["hue"]?.toString()?.toInt() ?: 0
                                    val saturation = value.message["saturation"]?.toString()?.toInt() ?: 0
                                    webSocketMap["hue"] = hue
                                    webSocketMap["saturation"] = saturation
                                }
                                "rgb" -> {
                                    // This rgb decoding reads the keys r, g and b, whereas the
                                    // generic branch below reads red, green and blue. Missing
                                    // components count as 0, so {r: 255} converts as pure red.
                                    val r = value.message["r"]?.toString()?.toInt() ?: 0
                                    val g = value.message["g"]?.toString()?.toInt() ?: 0
                                    val b = value.message["b"]?.toString()?.toInt() ?: 0
                                    val hsv = ColorUtils.rgbToHsv(r,g,b)
                                    webSocketMap["hue"] = hsv.h
                                    webSocketMap["saturation"] = hsv.s
                                }
                                else -> {
                                    val x = value.message["x"]?.toString()?.toFloat() ?: 0f
                                    val y = value.message["y"]?.toString()?.toFloat() ?: 0f
                                    val color = ColorUtils.xyToRgb(x,y)
                                    val hsv = ColorUtils.rgbToHsv(color.r,color.g,color.b)
                                    webSocketMap["hue"] = hsv.h
                                    webSocketMap["saturation"] = hsv.s
                                }
                            }
                        }
                        colorRgbAction != null -> {
                            colorRgbAction.invoke(webSocketMap, value)
                        }
                        else -> {
                            // On the generic path all three components must be present and
                            // numeric, since the as Number casts throw otherwise; only hue and
                            // saturation of the HSV result are sent.
                            val hsv = ColorUtils.rgbToHsv(
                                (value.message["red"] as Number).toInt(),
                                (value.message["green"] as Number).toInt(),
                                (value.message["blue"] as Number).toInt(),
                            )

                            webSocketMap["hue"] = hsv.h
                            webSocketMap["saturation"] = hsv.s
                        }
                    }
                }

                topic.contains("light-mode") -> {
                    // light-mode has no fallback. uiids 7008 and 7009 call the same transform with
                    // true and false respectively, and any other uiid writes nothing.
                    DistributeRepeatedCapabilityMap["light-mode"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }

                topic.contains("startup") -> {
                    // startup is matched with plain contains and comes before the /toggle/ branch,
                    // so any topic mentioning startup lands here, including ones that also contain
                    // /toggle/. uiids 7029 and 7040 map to empty lambdas. Finding a handler, even
                    // one that does nothing, stops the transformStartUpMqtt2WebSocket fallback
                    // from running for those devices.
                    DistributeRepeatedCapabilityMap["startup"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        // The fallback returns a map that is merged with putAll, so its keys
                        // overwrite any keys of the same name written by earlier entries.
                        webSocketMap.putAll(transformStartUpMqtt2WebSocket(value, zigbeeDevice))
                    }
                }

                topic.contains("/toggle/") -> {
                    // Toggle handlers exist for 7021, 7022 and 7048; every other device goes
                    // through transformToggleMqtt2WebSocket.
                    DistributeRepeatedCapabilityMap["toggle"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transformToggleMqtt2WebSocket(webSocketMap, value)
                    }
                }

                topic.contains("backlight-led") -> {
                    // backlight-led and network-led both read powerState and write only when it is
                    // present, so a missing field leaves the key out instead of throwing.
                    value.message["powerState"]?.let {
                        webSocketMap["backlight"] = it
                    }
                }

                topic.contains("transmit-power") -> {
                    value.message["transmitPower"]?.let {
                        // transmitPower is renamed to wallPenetration; transformWebSocket2Mqtt
                        // sends wallPenetration back on the transmit-power@boolean topic.
                        webSocketMap["wallPenetration"] = it
                    }
                }

                topic.contains("switch-mode") -> {
                    // Uses the switch-mode table described at the 7008 entry; without a handler,
                    // the map returned by transformSwitchModeMqtt2WebSocket is merged in.
                    DistributeRepeatedCapabilityMap["switch-mode"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        webSocketMap.putAll(transformSwitchModeMqtt2WebSocket(value))
                    }
                }

                topic.contains("/relay-separate") -> {
                    DistributeRepeatedCapabilityMap["relaySeparate"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        // relaySeparation is 1 only when relaySeparate is exactly Boolean true;
                        // false, a missing field or any non-Boolean gives 0. The reverse direction
                        // sends relaySeparate as the test relaySeparation != 0.
                        webSocketMap["relaySeparation"] = if (value.message["relaySeparate"] == true) 1 else 0
                    }
                }

                topic.contains("external") -> {
                    // Only uiid 7010 has an external handler; others use
                    // transExternalMqtt2WebSocket.
                    DistributeRepeatedCapabilityMap["external"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transExternalMqtt2WebSocket(webSocketMap, value)
                    }
                }

                topic.contains("network-led") -> {
                    value.message["powerState"]?.let {
                        // network-led status becomes sledOnline; transformWebSocket2Mqtt maps
                        // sledOnline back to powerState on the network-led topic.
                        webSocketMap["sledOnline"] = it
                    }
                }

                topic.contains("fault") -> {
                    // uiids 7047 and 7048 need the device object and are handled directly. Other
                    // uiids use the fault table, and nothing is written when their uiid has no
                    // handler there.
                    when (uiid) {
                        7047 -> {
                            transform7047FaultMqtt2WebSocket(webSocketMap, value, zigbeeDevice)
                        }

                        7048 -> {
                            transform7048FaultMqtt2WebSocket(webSocketMap, value, zigbeeDevice)
                        }

                        else -> {
                            // Fault handlers write in two ways. 7028 and 7029 merge the map
                            // returned by transFaultMqtt2WebSocket, and the others write into
                            // webSocketMap themselves.
                            DistributeRepeatedCapabilityMap[CapabilityMap.fault.name]?.get(uiid)?.let {
                                it.invoke(webSocketMap, value)
                            }
                        }
                    }
                }

                topic.contains("battery") -> {
                    // uiids 7047 and 7048 share transform7047BatteryMqtt2WebSocket and 7062 has
                    // its own handler; the rest use transformBatteryMqtt2WebSocket.
                    DistributeRepeatedCapabilityMap["battery"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transformBatteryMqtt2WebSocket(webSocketMap, value)
                    }
                }

                // Must stay above the percentage branch: a power-percentage topic also contains
                // percentage and would otherwise be reported as curPercent.
                topic.contains("power-percentage") -> {
                    transformPowerPercentageMqtt2WebSocket(webSocketMap, value)
                }

                topic.contains("percentage") -> {
                    DistributeRepeatedCapabilityMap["percentage"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        // The generic handling copies the field named by
                        // CapabilityMap.percentage.name into curPercent; uiid 7034 has its own
                        // handler.
                        webSocketMap["curPercent"] = value.message[CapabilityMap.percentage.name]!!
                    }
                }

                topic.contains("rssi") -> {
                    (value.message[CapabilityMap.rssi.name] as Number).let {
                        // rssi is not sent over WebSocket; it is stored as the Int status property
                        // subDevRssi of the device, so -67.0 is stored as -67. A missing or
                        // non-numeric value fails the Number cast and ends the loop.
                        DeviceStatusManager.updateStatusProperty(zigbeeDevice.deviceid, "subDevRssi", it.toInt())
                    }
                }

                topic.contains("motor-control") -> {
                    // Only uiid 7034 has a motor-control handler.
                    DistributeRepeatedCapabilityMap["motor-control"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        // MQTT uses stop where the WebSocket side uses pause; other commands pass
                        // through unchanged, and transformWebSocket2Mqtt maps pause back to stop.
                        var motorControl = value.message["motorControl"]!!
                        if (motorControl == "stop") {
                            motorControl = "pause"
                        }
                        webSocketMap["curtainAction"] = motorControl
                    }
                }

                topic.contains("motor-clb") -> {
                    // motor-clb has no fallback; when the lookup under CapabilityMap.motorClb.name
                    // finds no handler, nothing is written.
                    DistributeRepeatedCapabilityMap[CapabilityMap.motorClb.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }

                topic.contains("motor-reverse") -> {
                    // motorReverse true is reported as "forward" and false as "reverse". The
                    // reverse direction sends motorReverse = (motorDir == "forward"), so the pair
                    // round-trips. A missing field fails the Boolean cast.
                    webSocketMap["motorDir"] =
                        if (value.message["motorReverse"] as Boolean) "forward" else "reverse"
                }

                topic.contains("motor-mode") -> {
                    transformMotorModeToRunningMode(webSocketMap, value)
                }

                topic.contains("motor-speed") -> {
                    transformMotorSpeedToSpeed(webSocketMap, value)
                }

                // smoke@numeric has to be tested before smoke, which it contains.
                topic.contains("smoke@numeric") -> {
                    transformSmokeNumeric(webSocketMap, value)
                }

                topic.contains("smoke") -> {
                    transformSmoke(webSocketMap, value)
                }

                topic.contains("child-lock") -> {
                    transformChildLockMqtt2WebSocket(webSocketMap, value)
                }

                topic.contains("window-detection") -> {
                    transformWindowDetectionMqtt2WebSocket(webSocketMap, value)
                }

                topic.contains("voltage") -> {
                    // The voltage table scales per uiid: 0.01 for 7020, 7021 and 7022, and 1 for
                    // 7032 and 7042. 7017 passes 100 to transformRunVoltageMqtt2WebSocket, and
                    // 7054 uses its own transform.
                    DistributeRepeatedCapabilityMap[CapabilityMap.voltage.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: kotlin.run {
                        // The fallback scales by 0.01 with a Double literal, so the stored value
                        // is a Double: 22050 becomes 220.5.
                        webSocketMap["voltage"] = (value.message["voltage"] as Number).toFloat() * 0.01
                    }
                }

                topic.contains("adaptive-recovery-status") -> {
                    // uiids 7049, 7050 and 7059 pass 10 to
                    // transformAdaptiveRecoveryStatusGen2Mqtt2WebSocket and 7043 has its own
                    // handler; the rest use transformAdaptiveRecoveryStatusMqtt2WebSocket.
                    DistributeRepeatedCapabilityMap["adaptive-recovery-status"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transformAdaptiveRecoveryStatusMqtt2WebSocket(webSocketMap, value)
                    }
                }

                topic.contains("thermostat/thermostat-mode") -> {
                    // Matches only topics containing the full thermostat/thermostat-mode path, and
                    // writes nothing when the uiid has no thermostat-mode handler.
                    DistributeRepeatedCapabilityMap["thermostat-mode"]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }
                topic.contains("thermostat-target-setpoint") -> {
                    // Target setpoint has no fallback. Table entries pass a factor of 10, and for
                    // transformThermostatTargetSetpointMqtt2WebSocket they also pass the uiid
                    // itself as the first argument.
                    DistributeRepeatedCapabilityMap[CapabilityMap.thermostatTargetSetpoint.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }
                topic.contains("remote-capability-linkage") -> {
                    // This transform receives only the message and not webSocketMap, so it adds
                    // nothing to the returned params.
                    transformRemoteCapabilityLinkageMqtt2WebSocket(value)
                }
                topic.contains("thermostat-remote-source") -> {
                    transformThermostatRemoteSourceMqtt2WebSocket(webSocketMap, value)
                }
                topic.contains("wire") -> {
                    // wire must be a String; a missing or non-String value fails the cast and ends
                    // the loop.
                    webSocketMap["state"] = value.message["wire"] as String
                }
                topic.contains("irrigation/work-mode") -> {
                    // Only the exact value MANUAL gives "manual"; any other workMode string gives
                    // "auto".
                    webSocketMap["controlMode"] = if (value.message["workMode"] as String == "MANUAL") {
                        "manual"
                    } else {
                        "auto"
                    }
                }

                topic.contains("irrigation/work-status") -> transformWorkStatus(webSocketMap, value)
                topic.contains("irrigation/auto-controller") -> transformAutoController(webSocketMap, value)
                topic.contains("/updated/power-consumption") -> {
                    // Looks up the handler under CapabilityMap.powerConsumption.name and logs what
                    // the lookup returned; a uiid without a handler falls back to
                    // transformPowerConsumptionMqtt2WebSocket.
                    val powerConsumptionAction = DistributeRepeatedCapabilityMap[CapabilityMap.powerConsumption.name]?.get(uiid)
                    Log.d("zigbee_protocol", "transformMqtt2WebSocket: $uiid $powerConsumptionAction")
                    powerConsumptionAction?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transformPowerConsumptionMqtt2WebSocket(
                            webSocketMap,
                            value
                        )
                    }
                }

                topic.contains("electric-power") -> {
                    // No fallback. The electric-power table scales 7020 to 7022 by 0.01 and 7032
                    // and 7042 by 1, with false as the last argument, and 7054 has its own
                    // transform.
                    DistributeRepeatedCapabilityMap[CapabilityMap.electricPower.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }

                topic.contains("electric-current") -> {
                    // Electric current uses the same scales of 0.01 or 1 as electric power. These
                    // update handlers pass false as the fourth argument, while the read-reply
                    // table passes true; 7054 adds a fifth argument of true.
                    DistributeRepeatedCapabilityMap[CapabilityMap.electricCurrent.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }

                topic.contains("thermostat-mode-detect") -> {
                    // The thermostat-mode-detect update has no per-device table and is always
                    // converted by the generic transform.
                    transformThermostatModeDetectMqtt2WebSocket(webSocketMap, value)
                }

                topic.contains("identify") -> {
                    // Only an identify value of exactly true produces output, as key = 0; false or
                    // a missing field writes nothing.
                    if (value.message["identify"] == true) {
                        webSocketMap["key"] = 0
                    }
                }

                topic.contains("/detect") -> {
                    // The detect table routes by uiid: 3026 and 7003 go to lock, 2026 and 7002 to
                    // motion, 7016 to human, 4026 and 7019 to water, and 5026 to smoke. Other
                    // uiids use transformDetect.
                    DistributeRepeatedCapabilityMap[CapabilityMap.detect.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transformDetect(webSocketMap, value)
                    }
                }

                topic.contains("tamper-alert") -> transformTamperAlert(webSocketMap, value)

                topic.contains("/motion") -> {
                    // motion handlers exist for 7016 and 7055; because /detect is tested first, a
                    // topic that contains both fragments is handled as detect.
                    DistributeRepeatedCapabilityMap[CapabilityMap.motion.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transformMotion(webSocketMap, value)
                    }
                }

                // illumination-level comes before illumination, which it contains; uiid 7041 has
                // its own illumination handler, which also takes trigger time into account.
                topic.contains("illumination-level") -> transformIlluminationLevel(webSocketMap, value)

                topic.contains("illumination") -> {
                    DistributeRepeatedCapabilityMap[CapabilityMap.illumination.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transformIllumination(webSocketMap, value)
                    }
                }

                topic.contains("identify") -> transformIdentify(webSocketMap, value)

                topic.contains("contact") -> {
                    DistributeRepeatedCapabilityMap[CapabilityMap.contact.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        // Without a table handler, contact reports become lock state through
                        // transformContactToLock.
                        transformContactToLock(webSocketMap, value)
                    }
                }

                topic.contains("/water-leak") -> transformWater(webSocketMap, value)

                topic.contains("updated/mode/realTimeMode") -> transformRealTimeModeMqtt2WebSocket(webSocketMap, value)

                topic.contains("calibration") -> {
                    // calibration has no fallback; the table holds handlers for uiids 7042 and
                    // 7051 only.
                    DistributeRepeatedCapabilityMap[CapabilityMap.calibration.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }

                topic.contains("/updated/chart") -> {
                    // Chart entries for 7038, 7052 and 7062 all scale by 100; other uiids write
                    // nothing.
                    DistributeRepeatedCapabilityMap["chart"]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }

                topic.contains("screen-direction") -> {
                    DistributeRepeatedCapabilityMap["screen-direction"]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        // Fallback direction: a number whose Int value is 0 (0 or 0.5) gives "0",
                        // and any other number, a non-number or a missing field gives "90".
                        // transformWebSocket2Mqtt maps "0" back to 0 and everything else to 2.
                        var direction = value.message["direction"] as? Number
                        if (direction?.toInt() == 0) {
                            webSocketMap["direction"] = "0"
                        } else {
                            webSocketMap["direction"] = "90"
                        }
                    }
                }

                topic.contains("updated/voc-index") -> {
                    // voc-index and pm25 are renamed to voc and pm2 and are copied only when the
                    // field is present.
                    value.message["vocIndex"] ?.let {
                        webSocketMap["voc"] = it
                    }
                }

                topic.contains("updated/pm25") -> {
                    value.message["pm25"] ?.let {
                        webSocketMap["pm2"] = it
                    }
                }

                topic.contains("updated/occupancy") -> {
                    transformOccupancyDetectMqtt2WebSocket(webSocketMap, value)
                }

                topic.contains("updated/power-supply-mode") -> {
                    transformPowerSupplyModeMqtt2WebSocket(webSocketMap, value)
                }

                topic.contains("updated/alarm") -> {
                    // uiid 7044 has its own alarm handler; others use
                    // transformAlarmMqtt2WebSocket.
                    DistributeRepeatedCapabilityMap["alarm"]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transformAlarmMqtt2WebSocket(webSocketMap, value)
                    }
                }

                // co@numeric must come before /updated/co, which it contains; the plain co
                // transform also receives the device object.
                topic.contains("/updated/co@numeric") -> {
                    transformCoNumeric(webSocketMap, value)
                }

                topic.contains("/updated/co") -> {
                    transformCo(webSocketMap, value, zigbeeDevice)
                }

                else -> {
                    // Topics that match none of the fragments go to handleMqttUpdated, which
                    // receives the topic and the device together with the shared map.
                    handleMqttUpdated(topic, value, webSocketMap, zigbeeDevice)
                }
            }
            val transformedDeviceId = zigbeeDevice.deviceid
            // Logged after each entry, so successive log lines show the map growing as entries are
            // merged.
            Log.d("zigbee_protocol", "MQTT协议转换后的长连接协议：$webSocketMap | deviceId=${transformedDeviceId} | transformMillis=${startTimeMillis}")
        }
    } catch (e: Exception) {
        // Only the exception message is passed to Logger.e; the failing topic and the stack trace
        // are not included.
        Logger.e("zigbee_protocol", "转换 MQTT 协议到 WebSocket 协议错误" + e.message)
    }
    return webSocketMap
}


/**
 * 检查是否要转换到一个 MQTT 控制消息数组
 *
 * 一次 WebSocket 可能被拆解成多条 MQTT
 *
 * @param subDevice 子设备
 * @param websocketParams JSON 格式的模拟消息
 * @return MQTT 数组请求，为 null 时表示转换失败
 */
fun checkTransformWebSocket2MqttList(subDevice: SubDevice, websocketParams: Map<String, Any?>): List<MqttControlMessage>? {
    // Collects parameter groups, and each group becomes one MqttControlMessage at the end. When no
    // branch matches, or a matched branch adds nothing, the result is an empty list, not null.
    // null is returned only when an exception is thrown.
    val mqttMessageParamsList = mutableListOf<Map<String, Any?>>()

    try {
        // Tested before the generic switch prefix check because switch_00 also starts with switch.
        // Only uiids 7047 and 7048 add anything, so for other devices these keys yield an empty
        // list.
        if (listOf("controlMode", "switch_00", "planDelayFromScene").any { websocketParams.containsKey(it) }) {
            if (subDevice.uiid == 7047) {
                transform7047PlanDelayFromSceneListWebSocket2Mqtt(mqttMessageParamsList, websocketParams)
            }

            if (subDevice.uiid == 7048) {
                transform7048PlanDelayFromSceneListWebSocket2Mqtt(mqttMessageParamsList, websocketParams)
            }
        } else if (websocketParams.containsKey("switches")) {
            // switches is tested before the prefix check for the same reason; a null result from
            // checkTransformChannelWebSocket2Mqtt adds nothing.
            checkTransformChannelWebSocket2Mqtt(subDevice, websocketParams)
                ?.let { mqttMessageParamsList.addAll(it) }

        } else if (websocketParams.containsKey("configure")) {
            // When the uiid has a configure handler, the handler fills the list. Otherwise the
            // configure value must already be a list of param maps, and each map is appended
            // unchanged. The unchecked cast checks only that the value is a List, so a wrong
            // element type fails later, when the maps are used.
            DistributeCheckRepeatedCapabilityMap["configure"]?.get(subDevice.uiid)?.invoke(subDevice, mqttMessageParamsList, websocketParams)
                ?: run { mqttMessageParamsList.addAll(websocketParams["configure"] as List<Map<String, Any?>>) }

        } else if (websocketParams.containsKey("openPercent") && websocketParams.containsKey("closePercent")) {
            // The opening and closing percentages are split into two single-key groups,
            // openPercent first, so two messages are produced in that order; a group with only one
            // of them skips this branch.
            mqttMessageParamsList.addAll(listOf(mapOf("openPercent" to websocketParams["openPercent"]), mapOf("closePercent" to websocketParams["closePercent"])))

        } else if (websocketParams.containsKey("switchModes")) {
            // switchModes needs a uiid handler, and only 7040 has one; for any other device
            // nothing is added.
            DistributeCheckRepeatedCapabilityMap["switchModes"]?.get(subDevice.uiid)?.invoke(subDevice, mqttMessageParamsList, websocketParams)

        } else if (websocketParams.keys.any { it.startsWith("switch") }) {
            // Any key starting with switch that gets this far goes through the switch check table.
            // uiids without an entry there, such as 7004, add nothing, so the result is an empty
            // list.
            DistributeCheckRepeatedCapabilityMap["switch"]?.get(subDevice.uiid)?.invoke(subDevice, mqttMessageParamsList, websocketParams)

        } else if (websocketParams.keys.any { it.startsWith("startup_0") }) {
            // Keys beginning with startup_0 are grouped by
            // checkTransformToggleStartUpWebSocket2Mqtt.
            checkTransformToggleStartUpWebSocket2Mqtt(mqttMessageParamsList, websocketParams)

        } else if (websocketParams.containsKey("protectedSet") && websocketParams.containsKey("overload")) {
            // When protectedSet and overload arrive together they are split into two groups,
            // protectedSet first.
            mqttMessageParamsList.addAll(listOf(mapOf("protectedSet" to websocketParams["protectedSet"]), mapOf("overload" to websocketParams["overload"])))

        } else if (websocketParams.containsKey("swModes")) {
            // swModes must be a list of maps; each element becomes its own group and so its own
            // message.
            mqttMessageParamsList.addAll(websocketParams["swModes"] as List<Map<String, Any?>>)

        } else if (listOf("tempComfortLower", "tempComfortUpper", "humiComfortLower", "humiComfortUpper", "pressureComfortLower", "pressureComfortUpper", "comfortIndex").any { websocketParams.containsKey(it) }) {
            // Any one of the comfort bounds or comfortIndex sends the whole group to a single
            // check function, which decides how the keys are grouped.
            checkTransformThermostatModeDetectWebSocket2Mqtt(mqttMessageParamsList, websocketParams)

        } else if (listOf("humiThresholdRange", "tempThresholdRange", "pressureThresholdRange").any { websocketParams.containsKey(it) }) {
            // Any threshold-range key sends the whole group to
            // checkTransformThresholdRangeWebSocket2Mqtt.
            checkTransformThresholdRangeWebSocket2Mqtt(mqttMessageParamsList, websocketParams)

        } else if (listOf("humCorrection", "tempCorrection", "pressureCorrection").any { websocketParams.containsKey(it) }) {
            checkTransformCorrectionWebSocket2Mqtt(mqttMessageParamsList, websocketParams)
        } else if (listOf("frequentMode", "uiActive").all { websocketParams.containsKey(it) }) {
            // Both frequentMode and uiActive must be present; with only one of them the group
            // falls through to the later checks.
            checkTransformFrequentModeWebSocket2Mqtt(mqttMessageParamsList, websocketParams)
        } else if (listOf("workMode", "boostDuration", "timerTargetTemp", "workModeTime", "manTargetTemp", "targetTemp").any { websocketParams.containsKey(it) }) {
            // Any thermostat work-mode or target-temperature key sends the whole group to
            // checkWorkModeWebSocket2Mqtt.
            checkWorkModeWebSocket2Mqtt(mqttMessageParamsList, websocketParams)
        } else if (listOf("pressureUnit", "tempUnit").any { websocketParams.containsKey(it) }) {
            // Each unit key present becomes a one-entry group, pressureUnit first. {tempUnit: 1,
            // pressureUnit: 0} yields [{pressureUnit: 0}, {tempUnit: 1}]. That gives two messages:
            // configure/barometric-pressure with scale hPa, then configure/temperature with scale
            // f.
            listOf("pressureUnit", "tempUnit")
                .forEach { key ->

                    websocketParams.filter { it.key == key }
                        .takeIf { it.isNotEmpty() }
                        ?.let { mqttMessageParamsList.add(it) }

                }
        }
        // 多于一个步进键时整体转换
        else if (websocketParams.keys.filter { it.contains("stepper_") }.size > 1) {
            // A single stepper_ key does not match this branch, so no group is added for it in
            // this function.
            checkTransformStepperWebSocket2Mqtt(mqttMessageParamsList, websocketParams)
        } else if (listOf("overheatEnable", "overheatTemp", "overheatTempF").any { websocketParams.containsKey(it) }) {
            checkOverheatWebSocket2Mqtt(mqttMessageParamsList, websocketParams)
        }
        else if (listOf("delayWidth", "enableDelay", "startup").any { websocketParams.containsKey(it) }) {
            // Tested last, so delay and startup keys reach this check only when no earlier key
            // group matched.
            checkTransformStartUpDelayWidthWebSocket2Mqtt(mqttMessageParamsList, websocketParams)
        }

        // Each group is converted on its own. transformWebSocket2Mqtt catches its own errors, so a
        // failing group becomes a message with topic "" instead of aborting the list. The cast to
        // non-null values is unchecked and does not remove null values.
        return mqttMessageParamsList.map { transformWebSocket2Mqtt(subDevice, it as Map<String, Any>) }

    } catch (e: Exception) {
        // Exceptions raised while grouping, such as a failed cast of configure or swModes, end
        // here and make the whole result null.
        Logger.e("zigbee_protocol", "检查是否要转换 WebSocket 协议到 MQTT 协议数组失败${e.message}")
        return null
    }
}


/**
 * Converts one group of WebSocket params into a single MqttControlMessage. Keys are tested in a
 * fixed order and the first branch whose key is present is taken; the other keys of the group are
 * seen only by the chosen transform. The topic stays "" when the table has no handler or a
 * transform returns null. Any exception yields topic "" with empty params.
 */
fun transformWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    val deviceId = subDevice.deviceid
    val targetMac = subDevice.mac
    // LinkedHashMap keeps parameters in insertion order, so parameters copied from a transform
    // keep that transform's order.
    val mqttParameters = LinkedHashMap<String, Any?>()
    val transformStartMillis = System.currentTimeMillis()
    var mqttTopic = ""

    try {
        Log.d(
            "zigbee_protocol",
            "transformWebSocket2Mqtt  deviceId: $deviceId | websocketParams: $websocketParams | transformMillis=$transformStartMillis"
        )
        // Order matters: a group holding both ltype and switch is converted only as ltype, and
        // exact keys such as switch and startup are tested before their prefix forms switch_0 and
        // startup.
        when {
            websocketParams.containsKey("ltype") -> {
                val model = transformLightModeWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(model.params)
                mqttTopic = model.topic
            }
            websocketParams.containsKey("switch") -> {//开关
                // In the switch table many uiids share transformSinglePowerWebSocket2Mqtt. 7021
                // and 7022 pass 2 and 3 to transformMultiPowerWebSocket2Mqtt. uiid 7032 builds its
                // message inline, with powerState "on" only when switch equals "on" and "off" for
                // anything else. Other uiids use transformPowerWebSocket2Mqtt.
                DistributeRepeatedWSKeyMap["switch"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
                    val msg = transformPowerWebSocket2Mqtt(targetMac, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                }
            }
            websocketParams.containsKey("brightness") -> {
                DistributeRepeatedWSKeyMap["brightness"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
                    // The fallback sends brightness unchanged to update/brightness; the !! throws
                    // only when the key is present but holds null.
                    mqttParameters["brightness"] = websocketParams["brightness"]!!
                    mqttTopic = "zigbee/device/$targetMac/update/brightness"
                }
            }
            websocketParams.containsKey("cctBrightness") -> {
                DistributeRepeatedWSKeyMap["cctBrightness"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
                    // cctBrightness and rgbBrightness fall back to the same update/brightness
                    // topic, with the value renamed to brightness.
                    mqttParameters["brightness"] = websocketParams["cctBrightness"]!!
                    mqttTopic = "zigbee/device/$targetMac/update/brightness"
                }
            }
            websocketParams.containsKey("rgbBrightness") -> {
                DistributeRepeatedWSKeyMap["rgbBrightness"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
                    mqttParameters["brightness"] = websocketParams["rgbBrightness"]!!
                    mqttTopic = "zigbee/device/$targetMac/update/brightness"
                }
            }
            websocketParams.containsKey("colorTemp") -> {
                DistributeRepeatedWSKeyMap["colorTemp"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
                    // colorTemp is renamed to colorTemperature, mirroring the MQTT to WebSocket
                    // direction.
                    mqttParameters["colorTemperature"] = websocketParams["colorTemp"]!!
                    mqttTopic = "zigbee/device/$targetMac/update/color-temperature"
                }
            }

            // Either colour component alone is enough to enter this branch; the colorRgb table has
            // handlers for 7008, 7009 and 3258.
            listOf(
                "hue",//色相
                "saturation"//饱和度
            ).any { key ->
                websocketParams.containsKey(key)
            } -> {
                DistributeRepeatedWSKeyMap["colorRgb"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
                    val msg = transformColorRgbWebSocket2Mqtt(targetMac, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                }
            }

            websocketParams.containsKey("dimming") -> {
                mqttParameters["switchMode"] = "DIMMER"
                // switchReverse is true only when dimming converts to 1: 1 or 1.0 give true and 0
                // gives false. A missing or non-numeric value becomes -1 and so false.
                mqttParameters["switchReverse"] =
                    ((websocketParams["dimming"] as? Number)?.toInt() ?: -1) == 1
                mqttTopic = "zigbee/device/$targetMac/update/switch-mode"
            }

            websocketParams.containsKey("startup") -> {
                DistributeRepeatedWSKeyMap["startup"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
                    val msg = transformStartUpWebSocket2Mqtt(targetMac, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                }
            }

            // Keys that only start with startup use the same startup table but have no fallback,
            // so a uiid without an entry leaves the topic empty.
            websocketParams.keys.any { it.startsWith("startup") } -> {
                DistributeRepeatedWSKeyMap["startup"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                }
            }

            websocketParams.containsKey("enableDelay") && !websocketParams.containsKey("startup") -> {
                // enableDelay handlers exist for 7029, 7040, 7054 and 7042; 7054 reuses the
                // configure startup transform.
                DistributeRepeatedWSKeyMap["enableDelay"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                }
            }

            listOf(
                "slowlyLit",//慢启动s
                "slowlyDimmed"//慢关闭s
            ).all {
                websocketParams.containsKey(it)
            } -> {
                // Both durations are required and must be numbers; toInt truncates, so 2.7 is sent
                // as 2.
                val slowlyLit = websocketParams["slowlyLit"] as Number
                val slowlyDimmed = websocketParams["slowlyDimmed"] as Number
                mqttParameters["lightOnDuration"] = slowlyLit.toInt()
                mqttParameters["lightOffDuration"] = slowlyDimmed.toInt()
                mqttTopic = "zigbee/device/$targetMac/configure/power"
            }

            websocketParams.containsKey("quickSwitch") -> {
                mqttParameters["switchMode"] = "FLEXIBLE"
                // Follows the same rule as dimming but selects FLEXIBLE mode.
                mqttParameters["switchReverse"] =
                    ((websocketParams["quickSwitch"] as? Number)?.toInt() ?: -1) == 1
                mqttTopic = "zigbee/device/$targetMac/update/switch-mode"
            }

            websocketParams.containsKey("switches") -> {
                // A null result from transformSwitchesWebSocket2Mqtt leaves the topic and params
                // empty.
                transformSwitchesWebSocket2Mqtt(
                    subDevice,
                    websocketParams
                )?.let {
                    mqttParameters.putAll(it.params)
                    mqttTopic = it.topic
                }
            }

            websocketParams.containsKey("pulses") -> {
                val message = transformInchingWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(message.params)
                mqttTopic = message.topic
            }

            websocketParams.containsKey("backlight") -> {
                mqttTopic = "zigbee/device/$targetMac/update/backlight-led"
                mqttParameters["powerState"] = websocketParams["backlight"]!!
            }

            websocketParams.containsKey("wallPenetration") -> {
                // wallPenetration is sent on transmit-power@boolean; the update side reads
                // transmitPower back into wallPenetration.
                mqttTopic = "zigbee/device/$targetMac/update/transmit-power@boolean"
                mqttParameters["transmitPower"] = websocketParams["wallPenetration"]!!
            }

            listOf(
                "swMode",
                "swCtrlReverse"
            ).any {
                websocketParams.containsKey(it)
            } -> {
                // swCtrlReverse alone also enters this branch. uiid 7004 fixes the mode to EDGE
                // through transformSwitchModeWebSocket2MqttWithoutReverse.
                DistributeRepeatedWSKeyMap["swMode"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
                    val model = transformSwitchModeWebSocket2Mqtt(
                        targetMac,
                        websocketParams
                    )
                    mqttParameters.putAll(model.params)
                    mqttTopic = model.topic
                }
            }

            websocketParams.containsKey("relaySeparation") -> {
                DistributeRepeatedWSKeyMap["relaySeparation"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
                    mqttTopic = "zigbee/device/$targetMac/update/relay-separate"
                    // relaySeparate is false only when the value equals Int 0; 1 gives true.
                    mqttParameters["relaySeparate"] = websocketParams["relaySeparation"] != 0
                }
            }

            websocketParams.containsKey("sledOnline") -> {
                mqttTopic = "zigbee/device/$targetMac/update/network-led"
                mqttParameters["powerState"] = websocketParams["sledOnline"]!!
            }

            websocketParams.containsKey("curtainAction") -> {
                val value = websocketParams["curtainAction"]!!
                // pause becomes stop, and every other action is passed through unchanged.
                mqttParameters["motorControl"] = if (value == "pause") "stop" else value
                mqttTopic = "zigbee/device/$targetMac/update/motor-control"
            }

            websocketParams.containsKey("openPercent") -> {
                // openPercent is handled only for uiids in the table. The curtain transform covers
                // 1514, 7006 and 7015, and the thermostat transform covers 7017, 7049 and 7059.
                // Others get topic "".
                DistributeRepeatedWSKeyMap["openPercent"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                }
            }

            websocketParams.containsKey("closePercent") -> {
                val model = transformThermostatClosePercentWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(model.params)
                mqttTopic = model.topic
            }

            websocketParams.containsKey("motorDir") -> {
                mqttTopic = "zigbee/device/$targetMac/update/motor-reverse"
                mqttParameters["motorReverse"] = websocketParams["motorDir"]!! == "forward"
            }

            websocketParams.containsKey("calibration") -> {
                DistributeRepeatedWSKeyMap["calibration"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
                    mqttTopic = "zigbee/device/$targetMac/update/motor-clb"
                    // The device's stored upperLowerBounds status, passed as a String, decides how
                    // the calibration is encoded; a missing status defaults to "open".
                    val upperLowerBounds = DeviceStatusManager.getStatus(deviceId)["upperLowerBounds"] ?: "open"
                    transformCalibrationWebSocketToMqtt(
                        websocketParams,
                        mqttParameters,
                        upperLowerBounds.toString())
                }
            }

            websocketParams.containsKey("fullCompTime") -> {
                DistributeRepeatedWSKeyMap["fullCompTime"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
                    // These motor transforms fill mqttParameters in place instead of returning a
                    // message, so the topic is set separately afterwards.
                    transformFullCompTimeWebSocketToMqtt(
                        websocketParams,
                        mqttParameters
                    )
                    mqttTopic = "zigbee/device/$targetMac/configure/motor-clb"
                }
            }

            websocketParams.containsKey("clearLimit") -> {
                transformClearLimitWebSocketToMqtt(
                    websocketParams,
                    mqttParameters
                )
                mqttTopic = "zigbee/device/$targetMac/update/motor-clb"
            }

            websocketParams.containsKey("setLimit") -> {
                transformSetLimitWebSocketToMqtt(
                    websocketParams,
                    mqttParameters
                )
                mqttTopic = "zigbee/device/$targetMac/update/motor-clb"
            }

            websocketParams.containsKey("runningMode") -> {
                transformRunningModeWebSocketToMqtt(
                    websocketParams,
                    mqttParameters
                )
                mqttTopic = "zigbee/device/$targetMac/update/motor-mode"
            }

            websocketParams.containsKey("speed") -> {
                // speed is copied unchanged to motor-speed; the !! throws only when the key holds
                // null.
                mqttParameters["speed"] = websocketParams["speed"]!!
                mqttTopic = "zigbee/device/$targetMac/update/motor-speed"
            }

            websocketParams.containsKey("childLock") -> {
                val model = transformChildLockWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(model.params)
                mqttTopic = model.topic
            }

            websocketParams.containsKey("windowSwitch") -> {
                val model = transformWindowSwitchWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(model.params)
                mqttTopic = model.topic
            }

            websocketParams.containsKey("workMode") -> {
                // Only 7043 has a workMode handler; others use
                // transformThermostatModeWebSocket2Mqtt.
                DistributeRepeatedWSKeyMap["workMode"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
                    val model = transformThermostatModeWebSocket2Mqtt(
                        targetMac,
                        websocketParams
                    )
                    mqttParameters.putAll(model.params)
                    mqttTopic = model.topic
                }
            }

            websocketParams.containsKey("temControl") -> {
                // The thermostat control transforms in this stretch all take 10f as their scale
                // factor.
                val controlModel = transformTemControlWebSocket2Mqtt(
                    10f,
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(controlModel.params)
                mqttTopic = controlModel.topic
            }

            websocketParams.containsKey("temControlValue") -> {
                val model = transformTemControlValueWebSocket2Mqtt(
                    10f,
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(model.params)
                mqttTopic = model.topic
            }

            websocketParams.containsKey("manTargetTemp")
                    || websocketParams.containsKey("ecoTargetTemp")
                    || websocketParams.containsKey("timerTargetTemp")
                    -> {
                // Any of the three target temperatures selects this transform; a null result
                // leaves the message empty.
                transformTargetTempWebSocket2Mqtt(
                    10f,
                    targetMac,
                    websocketParams
                )?.let {
                    mqttParameters.putAll(it.params)
                    mqttTopic = it.topic
                }
            }

            websocketParams.containsKey("targetTemp") -> {
                // targetTemp alone goes to transformThirdPartyTargetTempWebSocket2Mqtt, because
                // manTargetTemp, ecoTargetTemp and timerTargetTemp are checked first.
                transformThirdPartyTargetTempWebSocket2Mqtt(
                    10f,
                    targetMac,
                    websocketParams
                )?.let {
                    mqttParameters.putAll(it.params)
                    mqttTopic = it.topic
                }
            }

            websocketParams.containsKey("temSouce") -> {
                val model = transformTemSouceWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(model.params)
                mqttTopic = model.topic
            }

            websocketParams.containsKey("tempCorrection") -> {
                // Correction scales per uiid. 7017, 7043, 7049, 7050 and 7059 use 10, and 7038,
                // 7052, 7057 and 7062 use 100. 7014 and 7033 use the transform with no threshold
                // argument. Any other uiid gets topic "".
                DistributeRepeatedWSKeyMap["tempCorrection"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                }
            }

            websocketParams.containsKey("humCorrection") -> {
                // humCorrection: 7014 and 7033 use the transform without a factor, and 7038, 7052,
                // 7057 and 7062 pass 100.
                DistributeRepeatedWSKeyMap["humCorrection"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                }
            }

            websocketParams.containsKey("pressureCorrection") -> {
                DistributeRepeatedWSKeyMap["pressureCorrection"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                }
            }

            listOf(
                "mon",
                "tues",
                "wed",
                "thur",
                "fri",
                "sat",
                "sun"
            ).all {
                websocketParams.containsKey(it)
            } -> {
                // All seven weekday keys must be present. Only uiid 7017 has a schedule handler,
                // and it passes a factor of 10.
                DistributeRepeatedWSKeyMap["scheduleConfiguration"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                }
            }

            websocketParams.containsKey("relaySeparations") -> {
                DistributeRepeatedWSKeyMap["relaySeparations"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
                    // Without a relaySeparations handler for the uiid,
                    // transformRelaySeparateWebSocket2Mqtt builds the message.
                    val model = transformRelaySeparateWebSocket2Mqtt(
                        targetMac,
                        websocketParams
                    )
                    mqttParameters.putAll(model.params)
                    mqttTopic = model.topic
                }
            }

            websocketParams.containsKey("autoAction") -> {
                // The irrigation auto action fills mqttParameters in place, and the topic is fixed
                // to update/irrigation/auto-controller.
                transformWebSocketIrrigationAutoActionToMqtt(
                    websocketParams,
                    mqttParameters
                )
                mqttTopic = "zigbee/device/$targetMac/update/irrigation/auto-controller"
            }

            websocketParams.containsKey("getHistory") -> {
                // getHistory: uiid 7027 uses transformWebSocketIrrigationGetHistory2Mqtt and 7032
                // uses transformGetHistoryWebSocket2Mqtt; other uiids get topic "".
                DistributeRepeatedWSKeyMap["getHistory"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                }
            }

            websocketParams.containsKey("hundredDaysKwh") -> {
                val model = transformHundredDaysKwhWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(model.params)
                mqttTopic = model.topic
            }

            websocketParams.containsKey("oneKwh") -> {
                // oneKwh uses oneKwhUiidMap for uiid-specific transforms, and otherwise
                // transformOneKwhWebSocket2Mqtt.
                DistributeRepeatedWSKeyMap["oneKwh"]?.get(subDevice.uiid)
                    ?.let {
                        val msg =
                            it.invoke(
                                subDevice,
                                websocketParams
                            )
                        mqttParameters.putAll(msg.params)
                        mqttTopic = msg.topic
                    } ?: run {
                    val model = transformOneKwhWebSocket2Mqtt(
                        targetMac,
                        websocketParams
                    )
                    mqttParameters.putAll(model.params)
                    mqttTopic = model.topic
                }
            }

            websocketParams.containsKey("alarmType") -> {
                val model = transformThresholdWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(model.params)
                mqttTopic = model.topic
            }

            // Any key beginning with pulseEnable selects power inching; the single pulse key is
            // handled further down by transformSingleInchingWebSocket2Mqtt.
            websocketParams.keys.any { it.startsWith("pulseEnable") } -> {
                val message = transformPowerInchingWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(message.params)
                mqttTopic = message.topic
            }

            websocketParams.keys.any { it.startsWith("switch_0") } -> {
                // Keys with the switch_0 prefix reuse the switch table with no fallback, so they
                // are converted only for the uiids listed there.
                DistributeRepeatedWSKeyMap["switch"]?.get(subDevice.uiid)?.let {
                    val message = it.invoke(
                        subDevice,
                        websocketParams
                    )
                    mqttParameters.putAll(message.params)
                    mqttTopic = message.topic
                }
            }

            listOf(
                "tempComfortLower",
                "tempComfortUpper"
            ).any {
                websocketParams.containsKey(it)
            } -> {
                // Temperature and humidity comfort ranges fall back to generic transforms, while
                // the pressure comfort range below has no fallback.
                DistributeRepeatedWSKeyMap["tempComfort"]?.get(subDevice.uiid)?.let {
                    val message = it.invoke(
                        subDevice,
                        websocketParams
                    )
                    mqttParameters.putAll(message.params)
                    mqttTopic = message.topic
                } ?: run {
                    val model = transformTempThermostatModeDetectWebSocket2Mqtt(
                        targetMac,
                        websocketParams
                    )
                    mqttParameters.putAll(model.params)
                    mqttTopic = model.topic
                }
            }

            listOf(
                "humiComfortLower",
                "humiComfortUpper"
            ).any {
                websocketParams.containsKey(it)
            } -> {
                DistributeRepeatedWSKeyMap["humiComfort"]?.get(subDevice.uiid)?.let {
                    val message = it.invoke(
                        subDevice,
                        websocketParams
                    )
                    mqttParameters.putAll(message.params)
                    mqttTopic = message.topic
                } ?: run {
                    val model = transformHumiThermostatModeDetectWebSocket2Mqtt(
                        targetMac,
                        websocketParams
                    )
                    mqttParameters.putAll(model.params)
                    mqttTopic = model.topic
                }
            }

            listOf(
                "pressureComfortLower",
                "pressureComfortUpper"
            ).any {
                websocketParams.containsKey(it)
            } -> {
                DistributeRepeatedWSKeyMap["pressureComfort"]?.get(subDevice.uiid)?.let {
                    val message = it.invoke(
                        subDevice,
                        websocketParams
                    )
                    mqttParameters.putAll(message.params)
                    mqttTopic = message.topic
                }
            }

            websocketParams.containsKey("tempUnit") -> {
                // scale is "f" only when tempUnit equals the Int 1; 0, a missing value or a value
                // of another type gives "c".
                mqttParameters["scale"] = if (websocketParams["tempUnit"] == 1) "f" else "c"
                mqttTopic = "zigbee/device/$targetMac/configure/temperature"
            }

            websocketParams.containsKey("pressureUnit") -> {
                // pressureUnit must be numeric: 1 or 1.0 gives mmHg and anything else gives hPa,
                // while a null value throws at !!.
                mqttParameters["scale"] =
                    if ((websocketParams["pressureUnit"]!! as Number).toInt() == 1) "mmHg" else "hPa"
                mqttTopic = "zigbee/device/$targetMac/configure/barometric-pressure"
            }

            websocketParams.containsKey("tempThresholdRange") -> {
                DistributeRepeatedWSKeyMap["tempThresholdRange"]?.get(subDevice.uiid)?.let {
                    val message = it.invoke(
                        subDevice,
                        websocketParams
                    )
                    mqttParameters.putAll(message.params)
                    mqttTopic = message.topic
                } ?: run {
                    val model = transformTempThresholdRangeWebSocket2Mqtt(
                        targetMac,
                        websocketParams
                    )
                    mqttParameters.putAll(model.params)
                    mqttTopic = model.topic
                }
            }

            websocketParams.containsKey("humiThresholdRange") -> {
                DistributeRepeatedWSKeyMap["humiThresholdRange"]?.get(subDevice.uiid)?.let {
                    val message = it.invoke(
                        subDevice,
                        websocketParams
                    )
                    mqttParameters.putAll(message.params)
                    mqttTopic = message.topic
                } ?: run {
                    val model = transformHumiThresholdRangeWebSocket2Mqtt(
                        targetMac,
                        websocketParams
                    )
                    mqttParameters.putAll(model.params)
                    mqttTopic = model.topic
                }
            }

            websocketParams.containsKey("pressureThresholdRange") -> {
                DistributeRepeatedWSKeyMap["pressureThresholdRange"]?.get(subDevice.uiid)?.let {
                    val message = it.invoke(
                        subDevice,
                        websocketParams
                    )
                    mqttParameters.putAll(message.params)
                    mqttTopic = message.topic
                }
            }

            websocketParams.containsKey("overload") -> {
                // A null result from the overload transform leaves the topic and params empty.
                transformOverloadWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                ).let {
                    if (it != null) {
                        mqttParameters.putAll(it.params)
                        mqttTopic = it.topic
                    }
                }
            }

            websocketParams.containsKey("protectedSet") -> {
                val message = transformProtectedSetWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(message.params)
                mqttTopic = message.topic
            }

            websocketParams.containsKey("uploadDayKwh") || websocketParams.containsKey("uploadMonthKwh") -> {
                val message = transformUploadKwhWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(message.params)
                mqttTopic = message.topic
            }

            websocketParams.containsKey("sceneMaxPow") || websocketParams.containsKey("sceneMinPow") -> {
                val message = transformScenePowWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(message.params)
                mqttTopic = message.topic
            }

            websocketParams.containsKey("readCurrent") -> {
                mqttTopic = "zigbee/device/$targetMac/read/electric-current"
                // A read request: the value of readCurrent is ignored, and a fixed type = read
                // parameter is sent on the read/electric-current topic.
                mqttParameters.putAll(mapOf("type" to "read"))
            }

            websocketParams.containsKey("setclose") -> {
                mqttTopic = "zigbee/device/$targetMac/update/percentage"
                // setclose is forwarded unscaled as percentage on update/percentage.
                val value = websocketParams["setclose"]!!
                mqttParameters.putAll(mapOf("percentage" to value))
            }

            websocketParams.containsKey("detectInterval") -> {
                DistributeRepeatedWSKeyMap["detectInterval"]?.get(subDevice.uiid)?.let {
                    val message = it.invoke(
                        subDevice,
                        websocketParams
                    )
                    mqttParameters.putAll(message.params)
                    mqttTopic = message.topic
                }
            }

            websocketParams.containsKey("sensitivity") || websocketParams.containsKey("judgeTime") -> {
                // Either sensitivity or judgeTime enters here. uiid 7051 uses
                // transformJudgeTimeWebSocket2MotionMqtt, and others use
                // transformJudgeTimeAndSensitivityWebSocket2Mqtt, which receives the whole device.
                DistributeRepeatedWSKeyMap["judgeTime"]?.get(subDevice.uiid)?.let {
                    val message = it.invoke(
                        subDevice,
                        websocketParams
                    )
                    mqttParameters.putAll(message.params)
                    mqttTopic = message.topic
                } ?: run {
                    val model = transformJudgeTimeAndSensitivityWebSocket2Mqtt(
                        subDevice,
                        websocketParams
                    )
                    mqttParameters.putAll(model.params)
                    mqttTopic = model.topic
                }
            }

            websocketParams.containsKey("resetMaxMinRecord") -> {
                val message = transformResetMaxMinRecordWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(message.params)
                mqttTopic = message.topic
            }

            websocketParams.containsKey("frequentMode") -> {
                val message = transformFrequentModeWebSocket2DetectMqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(message.params)
                mqttTopic = message.topic
            }

            websocketParams.containsKey("uiActive") -> {
                val message = transformUiActiveWebSocket2DetectMqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(message.params)
                mqttTopic = message.topic
            }

            websocketParams.containsKey("pulse") -> {
                val message = transformSingleInchingWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(message.params)
                mqttTopic = message.topic
            }

            listOf(
                "dimmingType",
                "loadType",
                "minDimming",
                "transitionTime",
                "swFadeRate",
                "brightThresholdMin",
                "brightThresholdMax"
            ).any {
                websocketParams.containsKey(it)
            } -> {
                // Any one of these settings is enough, and all of them go to a single
                // dimmable-light configure transform in one message.
                val model = transformDimmableLightCalibrationConfigureWebSocket2Mqtt(
                    subDevice.mac,
                    websocketParams
                )
                mqttParameters.putAll(model.params)
                mqttTopic = model.topic
            }

            websocketParams.containsKey("boostDuration") -> {
                val model = transformBoostDurationWebSocket2Mqtt(
                    subDevice.mac,
                    websocketParams
                )
                mqttParameters.putAll(model.params)
                mqttTopic = model.topic
            }

            websocketParams.containsKey("workModeTime") -> {
                // workModeTime: 7049, 7050 and 7059 use
                // transformTrvGen2TimerDurationWebSocket2Mqtt. Others use
                // transformTimerDurationWebSocket2Mqtt, whose null result leaves the message
                // empty.
                DistributeRepeatedWSKeyMap["workModeTime"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
                    transformTimerDurationWebSocket2Mqtt(
                        subDevice.mac,
                        websocketParams
                    )?.let {
                        mqttParameters.putAll(it.params)
                        mqttTopic = it.topic
                    }
                }
            }

            websocketParams.containsKey("direction") -> {
                DistributeRepeatedWSKeyMap["direction"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(
                        subDevice,
                        websocketParams
                    )
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
                    // direction "0" gives 0 and every other value gives 2, the inverse of the "0"
                    // and "90" strings produced on the MQTT to WebSocket side.
                    mqttParameters["direction"] =
                        if (websocketParams["direction"] == "0") 0 else 2
                    mqttTopic = "zigbee/device/${subDevice.mac}/update/screen-direction"
                }
            }

            websocketParams.containsKey("smartTemControl") -> {
                val model = thermostatConfigureWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(model.params)
                mqttTopic = model.topic
            }

            // Any group with a stepper_ key goes to transformStepperWebSocket2Mqtt; a null result
            // leaves the message empty.
            websocketParams.keys.any { it.contains("stepper_") } -> {
                val msg = transformStepperWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                if (msg != null) {
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                }
            }

            websocketParams.containsKey("illuminationCorrection") -> {
                val model = transformIlluminationCorrectionWebSocket2MotionMqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(model.params)
                mqttTopic = model.topic
            }

            websocketParams.containsKey("detection") -> {
                val model = transformDetectionWebSocket2MotionMqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(model.params)
                mqttTopic = model.topic
            }

            websocketParams.containsKey("startStudy") -> {
                // startStudy ignores its value and always requests startCalibration on
                // update/calibration.
                mqttTopic = "zigbee/device/$targetMac/update/calibration"
                mqttParameters.putAll(mapOf("calibration" to "startCalibration"))
            }

            websocketParams.containsKey("wakeupDevice") -> {
                val model = transformWakeupDeviceWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(model.params)
                mqttTopic = model.topic
            }

            websocketParams.containsKey("detectionArea") -> {
                transformDetectionAreaWebSocket2MotionMqtt(
                    targetMac,
                    websocketParams
                ).let {
                    mqttParameters.putAll(it.params)
                    mqttTopic = it.topic
                }
            }

            websocketParams.containsKey("startAlarm") || websocketParams.containsKey("cancelAlarm") || websocketParams.containsKey(
                "stopAlarm"
            ) -> {
                // Any of startAlarm, cancelAlarm or stopAlarm sends the whole group to the same
                // alarm transform.
                transformAlarmWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                ).let {
                    mqttParameters.putAll(it.params)
                    mqttTopic = it.topic
                }
            }

            websocketParams.containsKey("alarmSetting") -> {
                transformAlarmSettingWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                ).let {
                    mqttParameters.putAll(it.params)
                    mqttTopic = it.topic
                }
            }

            websocketParams.containsKey("autoAlarmSetting") -> {
                transformAutoAlarmSettingWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                ).let {
                    mqttParameters.putAll(it.params)
                    mqttTopic = it.topic
                }
            }

            websocketParams.containsKey("alarmSwitch") -> {
                transformAlarmSwitchWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                ).let {
                    mqttParameters.putAll(it.params)
                    mqttTopic = it.topic
                }
            }

            websocketParams.containsKey("resetSetting") -> {
                transformResetSettingWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                ).let {
                    mqttParameters.putAll(it.params)
                    mqttTopic = it.topic
                }
            }

            websocketParams.containsKey("lowBatteryStatus") -> {
                transformLowBatteryStatusWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                ).let {
                    mqttParameters.putAll(it.params)
                    mqttTopic = it.topic
                }
            }

            listOf(
                "activePlan",
                "plan1",
                "plan2",
                "plan3"
            ).any {
                websocketParams.containsKey(it)
            } -> {
                // Any of activePlan or plan1 to plan3 sends the group through
                // transformPlanWebSocket2Mqtt.
                transformPlanWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                ).let {
                    mqttParameters.putAll(it.params)
                    mqttTopic = it.topic
                }
            }

            websocketParams.containsKey("volumeUnit") -> {
                transformVolumeUnitWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                ).let {
                    mqttParameters.putAll(it.params)
                    mqttTopic = it.topic
                }
            }

            else -> {
                // Keys not handled above are passed to handelWebSocket2MqttTransform; a null
                // result gives topic "".
                val result = handelWebSocket2MqttTransform(
                    subDevice,
                    websocketParams
                )
                if (result != null) {
                    mqttParameters.putAll(result.params)
                    mqttTopic = result.topic
                }
            }

        }
        // The message is built even when no branch set a topic, so an empty topic is the shared
        // signal that nothing was produced.
        val result = MqttControlMessage(mqttTopic, mqttParameters)
        Log.d(
            "zigbee_protocol",
            "长连接协议转换后的MQTT协议：" + result + " | deviceId=$deviceId | transformMillis=$transformStartMillis"
        )
        return result
    } catch (e: Exception) {
        Logger.e("zigbee_protocol", "转换 WebSocket 协议到 MQTT 协议失败：${e.message}")
        // Failure returns the same empty shape rather than throwing, which lets
        // checkTransformWebSocket2MqttList go on converting the remaining groups.
        return MqttControlMessage("", emptyMap())
    }
}


/**
 * Converts the settings of one capability into WebSocket params. The transform is chosen by the
 * capability string and, for table-driven capabilities, by the device's uiid. Errors are logged
 * and the map built so far is returned.
 */
fun transformSettings2WebSocket(subDevice: SubDevice, capability: BaseCapability): Map<String, Any?> {
    val wsSettings = mutableMapOf<String, Any?>()
    val uiid = subDevice.uiid
    val transformStartTime = System.currentTimeMillis()
    Log.d("zigbee_protocol", "transformSettings2WebSocket capability: $capability | deviceId=${subDevice.deviceid} | transformMillis=$transformStartTime")
    try {
        // settings!! throws when settings is null, which returns an empty map through the catch.
        // Settings that are not a Map become null through the safe cast and are passed on as null.
        val mqttValue = capability.settings!! as? Map<String, Any?>
        // name tells variants of one capability apart, such as boost-mode and timer-mode of
        // thermostat-target-setpoint, and is passed as the third argument to table handlers.
        val name = capability.name
        when (capability.capability) {
            "motor-clb" -> transformMotorClbSettings(wsSettings, mqttValue)

            "motor-speed" -> transformMotorSpeedSettings(wsSettings, mqttValue)

            "light-mode" -> wsSettings.putAll(transformLightModeMqttCapability2WebSocket(mqttValue))

            "inching" -> {
                // 按 uiid 选择设备专用的转换，没有时使用通用转换
                val deviceTypeDistributeMap = DistributeRepeatedSettings2WSKeyMap["inching"]

                // Inching: 7020, 7042 and 7054 have handlers. Because invoke returns Unit, the
                // fallback to transformInchingMqttCapabilities2WebSocket runs only when there is
                // no handler, and its map is merged in.
                val transformFn = deviceTypeDistributeMap?.get(uiid)
                transformFn?.invoke(wsSettings, mqttValue, name) ?: wsSettings.putAll(
                    transformInchingMqttCapabilities2WebSocket(mqttValue)
                )
            }

            "toggle-inching" -> {
                // 按 uiid 选择设备专用的转换，没有时使用通用转换
                val deviceTypeDistributeMap = DistributeRepeatedSettings2WSKeyMap["toggle-inching"]

                // toggle-inching has handlers for 7021 and 7022 only; other uiids merge the
                // generic toggle-inching map.
                val transformFn = deviceTypeDistributeMap?.get(uiid)
                transformFn?.invoke(
                    wsSettings, mqttValue, name
                ) ?: wsSettings.putAll(transformToggleInchingMqttCapabilities2WebSocket(mqttValue))
            }


            "startup" -> transformStartupSettings(wsSettings, mqttValue)

            // toggle-startup 不做转换
            "toggle-startup" -> {}

            "temperature" -> {
                // Temperature settings have no fallback. 7017, 7049, 7050 and 7059 use the
                // thermostat correction transform with 10, and 7014 and 7033 the plain settings
                // transform. 7038, 7052, 7057, 1779 and 7062 use the threshold transform with 100.
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap[CapabilityMap.temperature.name]
                val transformFn = deviceTypeDistributeMap?.get(uiid)
                transformFn?.invoke(wsSettings, mqttValue, name)
            }

            "thermostat-target-setpoint" -> {
                // name picks the table: boost-mode and timer-mode use their own keys, and any
                // other name, including null, uses the plain thermostat-target-setpoint table.
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap[when (name) {
                        "boost-mode" -> "thermostat-target-setpoint@boost-mode"
                        "timer-mode" -> "thermostat-target-setpoint@timer-mode"
                        else -> "thermostat-target-setpoint"
                    }]
                val transformFn = deviceTypeDistributeMap?.get(uiid)
                transformFn?.invoke(wsSettings, mqttValue, name)
            }

            "humidity" -> {
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap["humidity"]
                val transformFn = deviceTypeDistributeMap?.get(uiid)
                // Humidity settings: 7014 and 7033 use the plain transform and 7052, 7057, 1779
                // and 7062 pass 100; other uiids produce nothing.
                transformFn?.invoke(wsSettings, mqttValue, name)
            }

            "threshold-breaker" -> {
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap[CapabilityMap.thresholdBreaker.name]
                val transformFn = deviceTypeDistributeMap?.get(uiid)
                // threshold-breaker: 7014 and 7020 to 7022 share transformThresholdSettings, while
                // 7032 and 7054 pass 1 to their breaker transforms.
                transformFn?.invoke(wsSettings, mqttValue, name)
            }

            "device-notification" -> transformDeviceNotificationMqttCapability2WebSocket(
                wsSettings,
                mqttValue
            )

            "power-consumption" -> {
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap["power-consumption"]
                val transformFn = deviceTypeDistributeMap?.get(uiid)

                // power-consumption: only 7054 has a handler; others use
                // transformPowerConsumptionMqttCapability2WebSocket.
                transformFn?.invoke(wsSettings, mqttValue, name) ?: run {
                    transformPowerConsumptionMqttCapability2WebSocket(
                        wsSettings,
                        mqttValue
                    )
                }
            }

            "electric-cost" -> transformElectricCostMqttCapability2WebSocket(
                wsSettings,
                mqttValue
            )

            "electric-power" -> {
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap["electric-power"]
                val transformFn = deviceTypeDistributeMap?.get(uiid)

                // Falls back to transformElectricPowerMqttCapability2WebSocket whenever the
                // settings table holds no electric-power handler for the uiid.
                transformFn?.invoke(wsSettings, mqttValue, name) ?: transformElectricPowerMqttCapability2WebSocket(
                    wsSettings,
                    mqttValue
                )
            }

            "voltage" -> transformVoltageMqttCapability2WebSocket(wsSettings, mqttValue)

            "thermostat-mode-detect" -> {
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap[CapabilityMap.thermostatModeDetect.name]
                val transformFn = deviceTypeDistributeMap?.get(uiid)
                // Handlers for 7057 and 7062 pass a converter that truncates to Int and then
                // multiplies by 100, so 22.8 becomes 2200. The fallback casts name to String, so a
                // null name throws into the catch.
                transformFn?.invoke(wsSettings, mqttValue, name)
                    ?: transformThermostatModeDetectSettings(wsSettings, name as String, mqttValue)
            }

            "motion" -> {
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap[CapabilityMap.motion.name]
                val transformFn = deviceTypeDistributeMap?.get(uiid)
                // motion settings: 7016 and 7055 share the judge-time and sensitivity transform;
                // others use transformMotionSettings.
                transformFn?.invoke(wsSettings, mqttValue, name) ?: transformMotionSettings(
                    wsSettings,
                    mqttValue
                )
            }

            "detect" -> {
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap[CapabilityMap.detect.name]
                val transformFn = deviceTypeDistributeMap?.get(uiid)
                // detect settings: only uiid 7016 has a handler; others use
                // transformDetectSettings.
                transformFn?.invoke(wsSettings, mqttValue, name) ?: transformDetectSettings(
                    wsSettings,
                    mqttValue
                )
            }

            "calibration" -> {
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap[CapabilityMap.calibration.name]
                val transformFn = deviceTypeDistributeMap?.get(uiid)
                // Calibration settings exist only for uiid 7042; nothing is written for other
                // devices.
                transformFn?.invoke(wsSettings, mqttValue, name)
            }

            "barometric-pressure" -> {
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap[CapabilityMap.barometricPressure.name]
                val transformFn = deviceTypeDistributeMap?.get(uiid)
                // Barometric pressure settings are handled only for uiid 7057, with a factor of
                // 100.
                transformFn?.invoke(wsSettings, mqttValue, name)
            }

            "illumination" -> {
                transformIlluminationSettings(wsSettings, mqttValue)
            }

            "occupancy" -> {
                transformOccupancySettings(wsSettings, mqttValue)
            }

            "water-valve-settings" -> {
                transformWaterValueSettings(wsSettings, mqttValue)
            }

            "water-valve-schedule" -> {
                transformWaterValueSchedule(wsSettings, mqttValue)
            }

            "location" -> {
                transformWaterValueLocation(wsSettings, mqttValue)
            }

            "alarm" -> {
                transformAlarmSettings(wsSettings, mqttValue)
            }

            else -> {
                // Capabilities not listed go to handelTransformMqttSetting2WebSocket together with
                // the capability string and the device.
                handelTransformMqttSetting2WebSocket(
                    capability.capability,
                    subDevice,
                    wsSettings,
                    mqttValue
                )
            }
        }

        Log.d("zigbee_protocol", "Settings转换后的长连接协议：${wsSettings} | deviceId=${subDevice.deviceid} | transformMillis=$transformStartTime")

        return wsSettings
    } catch (err: Exception) {
        Logger.e("zigbee_protocol", "转换 Mqtt Information 协议到 WebSocket 协议失败：${err.message}")
        // Returns the partly filled map on error, so keys written before the exception are still
        // delivered.
        return wsSettings
    }
}

/**
 * Converts replies to MQTT read requests into one merged WebSocket map, routing each entry by
 * topic substring as the update path does. Errors are logged and the partial map is returned.
 */
fun transformMqttRead2WebSocket(
    mqttMessage: Map<String, UpdateStatus>,
): Map<String, Any> {
    val wsSettings = mutableMapOf<String, Any>()
    try {
        mqttMessage.forEach { (topic, msg) ->
            val device = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(msg.deviceMac)!!
            // The lookup by MAC throws for an unknown device, and the catch below then ends the
            // loop with whatever has been merged so far.
            val uiid =  device.uiid
            when {
                topic.contains("irrigation/work-status") -> {
                    transformWorkStatusRead(wsSettings, msg)
                }

                topic.contains("/read-result/power-consumption") -> {
                    val deviceTypeDistributeMap =
                        DistributeMqttRead2WSKeyMap[CapabilityMap.powerConsumption.name]
                    val transformFn = deviceTypeDistributeMap?.get(uiid)
                    // Power-consumption read replies: 7020 to 7022 share
                    // transformPowerConsumptionRead, and 7032 and 7054 have their own handlers.
                    // There is no fallback.
                    transformFn?.invoke(wsSettings, msg)
                }

                topic.contains("/read-result/electric-current") -> {
                    val deviceTypeDistributeMap =
                        DistributeMqttRead2WSKeyMap[CapabilityMap.electricCurrent.name]
                    val transformFn = deviceTypeDistributeMap?.get(uiid)
                    // Electric-current read replies scale by 0.01 for 7020 to 7022 and by 1 for
                    // 7032 and 7054, always with true as the fourth argument.
                    transformFn?.invoke(wsSettings, msg)
                }

                topic.contains("/read-result/water-valve-stats/") -> {
                    // Water-valve statistics are the only read reply here whose transform also
                    // receives the topic.
                    transformWaterValveStatsRead(topic, wsSettings, msg)
                }

                else -> handelTransformMqttRead2WebSocket(topic, device, msg, wsSettings)
            }
        }
    } catch (err: Exception) {
        Logger.e("zigbee_protocol", "转换 Mqtt Read协议到 WebSocket 协议失败：${err.message}")
    }

    return wsSettings
}
