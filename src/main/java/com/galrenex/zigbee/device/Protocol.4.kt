package com.galrenex.zigbee.device

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.SubDevice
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

/**
 * Converts one WebSocket control payload for a sub-device into a single MQTT control message
 * (topic plus params). Only the first matching branch of the `when` runs, so a payload carrying
 * several recognised keys is translated for the earliest key alone and the rest are dropped. Any
 * exception is caught and turned into a message with an empty topic and empty params, so callers
 * must treat an empty topic as "nothing to send".
 */
fun transformWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    val deviceId = subDevice.deviceid
    val targetMac = subDevice.mac
    val mqttParameters = LinkedHashMap<String, Any>()
    val transformStartMillis = System.currentTimeMillis()
    // Stays empty when a branch finds no per-uiid handler or its transformer returns null; the
    // returned message then has an empty topic and whatever params were collected, which is empty
    // in those branches.
    var mqttTopic = ""

    try {
        Log.d(
            "zigbee_protocol",
            "transformWebSocket2Mqtt  deviceId: $deviceId | websocketParams: $websocketParams | transformMillis=$transformStartMillis"
        )
        // Branch order is significant: `containsKey` checks are tried top to bottom, so moving a
        // branch changes which key wins for payloads that carry more than one. For example, a
        // payload with both "switch" and "brightness" is only sent as a power change.
        when {
            websocketParams.containsKey("ltype") -> {
                val model = transformLightModeWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(model.params)
                mqttTopic = model.topic
            }
            // The per-uiid table `DistributeRepeatedWSKeyMap` takes priority; the generic power
            // transform is used only when no handler is registered for this key and this device's
            // uiid. The same pattern repeats in the branches below.
            websocketParams.containsKey("switch") -> {//开关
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
                    // The `!!` cannot fail on a missing key because the branch is entered only
                    // when the key exists, but it throws if the key maps to null; that exception
                    // lands in the catch and yields the empty message.
                    mqttParameters["brightness"] = websocketParams["brightness"]!!
                    mqttTopic = "zigbee/device/$targetMac/update/brightness"
                }
            }
            // The "cctBrightness" and "rgbBrightness" fallbacks both publish to the same
            // brightness topic under the "brightness" param, so the device cannot tell which
            // channel was meant unless a per-uiid handler is registered.
            websocketParams.containsKey("cctBrightness") -> {
                DistributeRepeatedWSKeyMap["cctBrightness"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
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
                    mqttParameters["colorTemperature"] = websocketParams["colorTemp"]!!
                    mqttTopic = "zigbee/device/$targetMac/update/color-temperature"
                }
            }

            // Either hue or saturation alone is enough to enter this branch. The per-uiid lookup
            // uses the key "colorRgb", not the payload key.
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

            // A "dimming" value of 1 sets switchReverse to true; any other number, a non-number or
            // null gives -1 or another value and so false.
            websocketParams.containsKey("dimming") -> {
                mqttParameters["switchMode"] = "DIMMER"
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

            // This catches keys such as "startup_…" that are not exactly "startup". Unlike the
            // exact-key branch above, it has no generic fallback, so a device without a registered
            // handler gets an empty topic.
            websocketParams.keys.any { it.startsWith("startup") } -> {
                DistributeRepeatedWSKeyMap["startup"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                }
            }

            // The "startup" exclusion can never be true here, because a payload containing
            // "startup" was already taken by the earlier branch. It only restates that precedence.
            websocketParams.containsKey("enableDelay") && !websocketParams.containsKey("startup") -> {
                DistributeRepeatedWSKeyMap["enableDelay"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                }
            }

            // Both keys must be present; a payload with only one of them falls through to later
            // branches. A non-Number value makes the cast throw and yields the empty message
            // through the catch.
            listOf(
                "slowlyLit",//慢启动s
                "slowlyDimmed"//慢关闭s
            ).all {
                websocketParams.containsKey(it)
            } -> {
                // `toInt()` truncates fractional seconds, so 1.8 becomes 1.
                val slowlyLit = websocketParams["slowlyLit"] as Number
                val slowlyDimmed = websocketParams["slowlyDimmed"] as Number
                mqttParameters["lightOnDuration"] = slowlyLit.toInt()
                mqttParameters["lightOffDuration"] = slowlyDimmed.toInt()
                mqttTopic = "zigbee/device/$targetMac/configure/power"
            }

            // This has the same reversal rule as "dimming": only the numeric value 1 maps to true.
            // It differs only in the switchMode value sent.
            websocketParams.containsKey("quickSwitch") -> {
                mqttParameters["switchMode"] = "FLEXIBLE"
                mqttParameters["switchReverse"] =
                    ((websocketParams["quickSwitch"] as? Number)?.toInt() ?: -1) == 1
                mqttTopic = "zigbee/device/$targetMac/update/switch-mode"
            }

            // The switches transform may return null, in which case the topic stays empty and no
            // params are added.
            websocketParams.containsKey("switches") -> {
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
                mqttTopic = "zigbee/device/$targetMac/update/transmit-power@boolean"
                mqttParameters["transmitPower"] = websocketParams["wallPenetration"]!!
            }

            listOf(
                "swMode",
                "swCtrlReverse"
            ).any {
                websocketParams.containsKey(it)
            } -> {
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
                    // This compares the boxed value with the Int literal 0, so a numeric 0 of
                    // another type (for example a Long or Double from JSON parsing) is not equal
                    // and yields true.
                    mqttParameters["relaySeparate"] = websocketParams["relaySeparation"] != 0
                }
            }

            websocketParams.containsKey("sledOnline") -> {
                mqttTopic = "zigbee/device/$targetMac/update/network-led"
                mqttParameters["powerState"] = websocketParams["sledOnline"]!!
            }

            websocketParams.containsKey("curtainAction") -> {
                val value = websocketParams["curtainAction"]!!
                // WebSocket "pause" is renamed to MQTT "stop"; every other action value is passed
                // through unchanged.
                mqttParameters["motorControl"] = if (value == "pause") "stop" else value
                mqttTopic = "zigbee/device/$targetMac/update/motor-control"
            }

            websocketParams.containsKey("openPercent") -> {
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
                // Only the exact string "forward" maps to true; any other value, including a
                // non-string, becomes false.
                mqttParameters["motorReverse"] = websocketParams["motorDir"]!! == "forward"
            }

            websocketParams.containsKey("calibration") -> {
                DistributeRepeatedWSKeyMap["calibration"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                } ?: run {
                    mqttTopic = "zigbee/device/$targetMac/update/motor-clb"
                    // The cached device status supplies the current bound side, defaulting to
                    // "open" when the status has no "upperLowerBounds" entry. `toString()` is
                    // applied because the stored value is untyped.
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
                    // Unlike most transforms, this one writes directly into `mqttParameters`
                    // instead of returning a message. The topic is set separately after it.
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
                // The 10f passed to the thermostat temperature transforms is a shared scale
                // argument. Keep it consistent across the temControl, temControlValue and
                // target-temp branches.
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

            // Any one of the three mode-specific target temperatures selects this branch. The
            // generic "targetTemp" key is handled separately just below.
            websocketParams.containsKey("manTargetTemp")
                    || websocketParams.containsKey("ecoTargetTemp")
                    || websocketParams.containsKey("timerTargetTemp")
                    -> {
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
                DistributeRepeatedWSKeyMap["tempCorrection"]?.get(subDevice.uiid)?.let {
                    val msg = it.invoke(subDevice, websocketParams)
                    mqttParameters.putAll(msg.params)
                    mqttTopic = msg.topic
                }
            }

            websocketParams.containsKey("humCorrection") -> {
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

            // All seven weekday keys are required; a partial week falls through and is not treated
            // as a schedule.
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
                    val model = transformRelaySeparateWebSocket2Mqtt(
                        targetMac,
                        websocketParams
                    )
                    mqttParameters.putAll(model.params)
                    mqttTopic = model.topic
                }
            }

            websocketParams.containsKey("autoAction") -> {
                transformWebSocketIrrigationAutoActionToMqtt(
                    websocketParams,
                    mqttParameters
                )
                mqttTopic = "zigbee/device/$targetMac/update/irrigation/auto-controller"
            }

            websocketParams.containsKey("getHistory") -> {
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

            // Matches numbered variants such as "pulseEnable…", and runs only when no earlier
            // exact "pulses" key matched.
            websocketParams.keys.any { it.startsWith("pulseEnable") } -> {
                val message = transformPowerInchingWebSocket2Mqtt(
                    targetMac,
                    websocketParams
                )
                mqttParameters.putAll(message.params)
                mqttTopic = message.topic
            }

            // There is no generic fallback here: devices whose uiid has no "switch" handler
            // produce an empty topic. Exact "switch" was already taken by the earlier branch.
            websocketParams.keys.any { it.startsWith("switch_0") } -> {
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
                // This compares against the Int literal 1, so a Long or Double 1 maps to "c". The
                // pressureUnit branch below converts through Number instead.
                mqttParameters["scale"] = if (websocketParams["tempUnit"] == 1) "f" else "c"
                mqttTopic = "zigbee/device/$targetMac/configure/temperature"
            }

            websocketParams.containsKey("pressureUnit") -> {
                // Throws if the value is null or not a Number; the catch then returns the empty
                // message.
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
                // The overload transform may return null, which leaves the topic empty.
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

            // The value of "readCurrent" is ignored; its presence alone triggers a read request.
            websocketParams.containsKey("readCurrent") -> {
                mqttTopic = "zigbee/device/$targetMac/read/electric-current"
                mqttParameters.putAll(mapOf("type" to "read"))
            }

            websocketParams.containsKey("setclose") -> {
                mqttTopic = "zigbee/device/$targetMac/update/percentage"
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

            // Either key alone is enough. The per-uiid lookup always uses "judgeTime", even when
            // only "sensitivity" is present.
            websocketParams.containsKey("sensitivity") || websocketParams.containsKey("judgeTime") -> {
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

            // Both the per-uiid handler and the timer-duration fallback can leave the topic empty:
            // the first when it is absent, the second when it returns null.
            websocketParams.containsKey("workModeTime") -> {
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

            // Matches any key containing "stepper_" anywhere, not only as a prefix.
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
                // Keys not recognised above are left to the generic transformer. A null result
                // means the payload is unsupported and leads to an empty topic.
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
        // The message is built even when no branch produced a topic, so callers must check for an
        // empty topic.
        val result = MqttControlMessage(mqttTopic, mqttParameters)
        Log.d(
            "zigbee_protocol",
            "长连接协议转换后的MQTT协议：" + result + " | deviceId=$deviceId | transformMillis=$transformStartMillis"
        )
        return result
    } catch (e: Exception) {
        Logger.e("zigbee_protocol", "转换 WebSocket 协议到 MQTT 协议失败：${e.message}")
        // Every conversion failure, such as a bad cast or a null value, collapses into this empty
        // message. Only the exception message is logged.
        return MqttControlMessage("", emptyMap())
    }
}
