package com.galrenex.zigbee.device

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.utils.ColorUtils
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.getColorModelValue
import com.galrenex.zigbee.config.CapabilityMap
import com.galrenex.zigbee.device.transform.mqtt2ws.*
import java.util.Locale

/**
 * Protocol utils.
 */

// custom distribute
val DistributeRepeatedCapabilityMap = hashMapOf<String, Map<Int, ((MutableMap<String, Any>, UpdateStatus) -> Unit)?>>()

/**
 * Adds or replaces the handler for one uiid under a capability key. A later registration for the
 * same key and uiid overwrites the earlier one. A null handler may be stored; lookups then treat
 * it like an absent entry and fall back to the default transform.
 */
fun HashMap<String, Map<Int, ((MutableMap<String, Any>, UpdateStatus) -> Unit)?>>.register(
    key: String,
    action: Pair<Int, ((MutableMap<String, Any>, UpdateStatus) -> Unit)?>
) {
    val distributeMap = get(key)

    if (distributeMap == null) {
        // The first handler for a key gets a fresh mutable map, so the cast on the next branch
        // holds for every map this function created.
        val newDistributeMap = mutableMapOf<Int, ((MutableMap<String, Any>, UpdateStatus) -> Unit)?>()
        newDistributeMap[action.first] = action.second

        put(key, newDistributeMap)
        return
    }

    // This cast only holds if the stored map is mutable. A read-only map put into
    // DistributeRepeatedCapabilityMap directly, bypassing register, would throw here.
    distributeMap as MutableMap
    distributeMap[action.first] = action.second
    put(key, distributeMap)
}

/**
 * Transform MQTT protocol to websocket protocol.
 */
fun transformMqtt2WebSocket(mqttMessage: Map<String, UpdateStatus>): MutableMap<String, Any> {
    // One result map is shared by every entry of the message. Keys from all topics are merged, and
    // a later entry overwrites an earlier one that writes the same key.
    val webSocketMap = mutableMapOf<String, Any>()
    // 获取当前时间
    val startTimeMillis = System.currentTimeMillis()
    // Any exception inside the loop stops the remaining entries. The keys already written are
    // still returned, so callers may get a partial map and no error.
    try {
        for (entry in mqttMessage) {
            val topic = entry.key
            val value = entry.value
            // A device MAC that the manager does not know throws on `!!`. That exception is caught
            // below and ends the whole conversion.
            val zigbeeDevice: SubDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(value.deviceMac)!!
            val uiid = zigbeeDevice.uiid
            val deviceId = zigbeeDevice.deviceid
            // startTimeMillis is only a tag, so this log line and the result log below can be
            // matched for the same call.
            Log.d("zigbee_protocol", "transformMqtt2WebSocket mqttMessage: $mqttMessage | deviceId=${deviceId} | transformMillis=${startTimeMillis}")
            // Branches are tested in order and the first match wins. Several patterns are
            // substrings of others, so the more specific topic must stay above the general one.
            // "power-percentage" sits above "percentage", "smoke@numeric" above "smoke",
            // "illumination-level" above "illumination", and "/updated/co@numeric" above
            // "/updated/co". Moving any of these lets the broader branch take the topic.
            when {
                // endsWith rather than contains keeps topics like ".../power-consumption" or
                // ".../power-percentage" out of this branch.
                topic.endsWith("/power") -> {
                    // In each branch of this form, a handler registered for the device's uiid
                    // replaces the default transform. The default after `?:` runs only when no
                    // non-null handler is registered.
                    DistributeRepeatedCapabilityMap["power"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        // uiid 7047 has its own multi-channel power transform. Every other uiid
                        // maps powerState straight to "switch" and throws if it is missing.
                        if (zigbeeDevice.uiid == 7047) {
                            transformMultiPower7047Mqtt2WebSocket(zigbeeDevice, webSocketMap, value)
                        } else {
                            webSocketMap["switch"] = value.message["powerState"]!!
                        }
                    }
                }

                topic.contains("availability") -> {
                    webSocketMap["online"] = value.message["online"]!!
                }

                topic.contains("multi-press") -> {
                    DistributeRepeatedCapabilityMap["multi-press"]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transformMultiPressMqtt2WebSocket(webSocketMap, value)
                    }
                }

                topic.contains("/press") -> {
                    pressDistributeRepeatedCapabilityMap?.get(uiid)?.let {
                        it.invoke(topic, webSocketMap, value, zigbeeDevice)
                    } ?: run {
                        transformPressMqtt2WebSocket(topic, webSocketMap, value, zigbeeDevice)
                    }
                }

                topic.contains("/updated/humidity") -> {
                    DistributeRepeatedCapabilityMap["humidity"]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        // Humidity arrives as a fraction and leaves as a whole-percent string. For
                        // example, 0.456 becomes "46".
                        webSocketMap["humidity"] = String.format(
                            Locale.US,
                            "%.0f",
                            (value.message["humidity"] as Number).toFloat() * 100
                        )
                    }
                }

                topic.contains("brightness") -> {
                    DistributeRepeatedCapabilityMap["brightness"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        webSocketMap["brightness"] = value.message["brightness"]!!
                    }
                }

                // Temperature, barometric pressure, light mode, motor calibration, thermostat mode
                // and setpoint, electric power and current, calibration and chart have no default.
                // For an unregistered uiid these topics add nothing to the map.
                topic.contains("/updated/temperature") -> {
                    DistributeRepeatedCapabilityMap[CapabilityMap.temperature.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }

                topic.contains("/updated/barometric-pressure") -> {
                    DistributeRepeatedCapabilityMap[CapabilityMap.barometricPressure.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }

                topic.contains("color-temperature") -> {
                    webSocketMap["colorTemp"] = value.message["colorTemperature"]!!
                }

                topic.contains("color-rgb") -> {
                    val colorRgbAction = DistributeRepeatedCapabilityMap["color-rgb"]?.get(zigbeeDevice.uiid)
                    when {
                        // uiid 3258 is checked before any registered color-rgb handler, so a
                        // handler registered for 3258 is never used.
                        zigbeeDevice.uiid == 3258 -> {
                            // A device with no color model is treated as "rgb". Any model other
                            // than xy, hsv or rgb falls to the xy conversion below.
                            when (getColorModelValue(zigbeeDevice) ?: "rgb") {
                                "xy" -> {
                                    // A missing coordinate or channel defaults to 0 instead of
                                    // failing. A non-numeric string still throws on conversion.
                                    val x = value.message["x"]?.toString()?.toFloat() ?: 0f
                                    val y = value.message["y"]?.toString()?.toFloat() ?: 0f
                                    val color = ColorUtils.xyToRgb(x,y)
                                    val hsv = ColorUtils.rgbToHsv(color.r,color.g,color.b)
                                    webSocketMap["hue"] = hsv.h
                                    webSocketMap["saturation"] = hsv.s
                                }
                                "hsv" -> {
                                    val hue = value.message["hue"]?.toString()?.toInt() ?: 0
                                    val saturation = value.message["saturation"]?.toString()?.toInt() ?: 0
                                    webSocketMap["hue"] = hue
                                    webSocketMap["saturation"] = saturation
                                }
                                "rgb" -> {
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
                            // The default path requires numeric red, green and blue. A missing
                            // channel throws and ends the conversion.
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
                    DistributeRepeatedCapabilityMap["light-mode"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }

                topic.contains("startup") -> {
                    DistributeRepeatedCapabilityMap["startup"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        webSocketMap.putAll(transformStartUpMqtt2WebSocket(value, zigbeeDevice))
                    }
                }

                topic.contains("/toggle/") -> {
                    DistributeRepeatedCapabilityMap["toggle"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transformToggleMqtt2WebSocket(webSocketMap, value)
                    }
                }

                topic.contains("backlight-led") -> {
                    value.message["powerState"]?.let {
                        webSocketMap["backlight"] = it
                    }
                }

                topic.contains("transmit-power") -> {
                    value.message["transmitPower"]?.let {
                        webSocketMap["wallPenetration"] = it
                    }
                }

                topic.contains("switch-mode") -> {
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
                        // Only a Boolean true gives 1. A missing value, false, or any other type
                        // gives 0.
                        webSocketMap["relaySeparation"] = if (value.message["relaySeparate"] == true) 1 else 0
                    }
                }

                topic.contains("external") -> {
                    DistributeRepeatedCapabilityMap["external"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transExternalMqtt2WebSocket(webSocketMap, value)
                    }
                }

                topic.contains("network-led") -> {
                    value.message["powerState"]?.let {
                        webSocketMap["sledOnline"] = it
                    }
                }

                // uiids 7047 and 7048 use fixed fault transforms. Other uiids need a registered
                // fault handler, or the topic is ignored.
                topic.contains("fault") -> {
                    when (uiid) {
                        7047 -> {
                            transform7047FaultMqtt2WebSocket(webSocketMap, value, zigbeeDevice)
                        }

                        7048 -> {
                            transform7048FaultMqtt2WebSocket(webSocketMap, value, zigbeeDevice)
                        }

                        else -> {
                            DistributeRepeatedCapabilityMap[CapabilityMap.fault.name]?.get(uiid)?.let {
                                it.invoke(webSocketMap, value)
                            }
                        }
                    }
                }

                topic.contains("battery") -> {
                    DistributeRepeatedCapabilityMap["battery"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transformBatteryMqtt2WebSocket(webSocketMap, value)
                    }
                }

                topic.contains("power-percentage") -> {
                    transformPowerPercentageMqtt2WebSocket(webSocketMap, value)
                }

                topic.contains("percentage") -> {
                    DistributeRepeatedCapabilityMap["percentage"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        webSocketMap["curPercent"] = value.message[CapabilityMap.percentage.name]!!
                    }
                }

                // RSSI is not added to the result map. It goes straight into the device status
                // store under "subDevRssi", truncated to an Int.
                topic.contains("rssi") -> {
                    (value.message[CapabilityMap.rssi.name] as Number).let {
                        DeviceStatusManager.updateStatusProperty(zigbeeDevice.deviceid, "subDevRssi", it.toInt())
                    }
                }

                topic.contains("motor-control") -> {
                    DistributeRepeatedCapabilityMap["motor-control"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        var motorControl = value.message["motorControl"]!!
                        // A "stop" value is sent as "pause". Every other value passes through
                        // unchanged.
                        if (motorControl == "stop") {
                            motorControl = "pause"
                        }
                        webSocketMap["curtainAction"] = motorControl
                    }
                }

                topic.contains("motor-clb") -> {
                    DistributeRepeatedCapabilityMap[CapabilityMap.motorClb.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }

                topic.contains("motor-reverse") -> {
                    // Here true maps to "forward" and false to "reverse". A missing or non-Boolean
                    // value throws on the cast.
                    webSocketMap["motorDir"] =
                        if (value.message["motorReverse"] as Boolean) "forward" else "reverse"
                }

                topic.contains("motor-mode") -> {
                    transformMotorModeToRunningMode(webSocketMap, value)
                }

                topic.contains("motor-speed") -> {
                    transformMotorSpeedToSpeed(webSocketMap, value)
                }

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
                    DistributeRepeatedCapabilityMap[CapabilityMap.voltage.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: kotlin.run {
                        // The raw value is scaled by 0.01 and stored as a Double. For example,
                        // 22050 becomes 220.5.
                        webSocketMap["voltage"] = (value.message["voltage"] as Number).toFloat() * 0.01
                    }
                }

                topic.contains("adaptive-recovery-status") -> {
                    DistributeRepeatedCapabilityMap["adaptive-recovery-status"]?.get(zigbeeDevice.uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transformAdaptiveRecoveryStatusMqtt2WebSocket(webSocketMap, value)
                    }
                }

                topic.contains("thermostat/thermostat-mode") -> {
                    DistributeRepeatedCapabilityMap["thermostat-mode"]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }
                topic.contains("thermostat-target-setpoint") -> {
                    DistributeRepeatedCapabilityMap[CapabilityMap.thermostatTargetSetpoint.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }
                topic.contains("remote-capability-linkage") -> {
                    // This transform gets no result map, so this topic never adds keys to the
                    // output.
                    transformRemoteCapabilityLinkageMqtt2WebSocket(value)
                }
                topic.contains("thermostat-remote-source") -> {
                    transformThermostatRemoteSourceMqtt2WebSocket(webSocketMap, value)
                }
                topic.contains("wire") -> {
                    webSocketMap["state"] = value.message["wire"] as String
                }
                topic.contains("irrigation/work-mode") -> {
                    // Only the exact string "MANUAL" maps to "manual". Every other value maps to
                    // "auto", and a missing value throws on the cast.
                    webSocketMap["controlMode"] = if (value.message["workMode"] as String == "MANUAL") {
                        "manual"
                    } else {
                        "auto"
                    }
                }

                topic.contains("irrigation/work-status") -> transformWorkStatus(webSocketMap, value)
                topic.contains("irrigation/auto-controller") -> transformAutoController(webSocketMap, value)
                topic.contains("/updated/power-consumption") -> {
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
                    DistributeRepeatedCapabilityMap[CapabilityMap.electricPower.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }

                topic.contains("electric-current") -> {
                    DistributeRepeatedCapabilityMap[CapabilityMap.electricCurrent.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }

                topic.contains("thermostat-mode-detect") -> {
                    transformThermostatModeDetectMqtt2WebSocket(webSocketMap, value)
                }

                topic.contains("identify") -> {
                    // "key" is set to 0 only when identify is exactly true. Otherwise the map is
                    // left unchanged.
                    if (value.message["identify"] == true) {
                        webSocketMap["key"] = 0
                    }
                }

                topic.contains("/detect") -> {
                    DistributeRepeatedCapabilityMap[CapabilityMap.detect.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transformDetect(webSocketMap, value)
                    }
                }

                topic.contains("tamper-alert") -> transformTamperAlert(webSocketMap, value)

                topic.contains("/motion") -> {
                    DistributeRepeatedCapabilityMap[CapabilityMap.motion.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transformMotion(webSocketMap, value)
                    }
                }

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
                        transformContactToLock(webSocketMap, value)
                    }
                }

                topic.contains("/water-leak") -> transformWater(webSocketMap, value)

                topic.contains("updated/mode/realTimeMode") -> transformRealTimeModeMqtt2WebSocket(webSocketMap, value)

                topic.contains("calibration") -> {
                    DistributeRepeatedCapabilityMap[CapabilityMap.calibration.name]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }

                topic.contains("/updated/chart") -> {
                    DistributeRepeatedCapabilityMap["chart"]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    }
                }

                topic.contains("screen-direction") -> {
                    DistributeRepeatedCapabilityMap["screen-direction"]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        var direction = value.message["direction"] as? Number
                        // Only a numeric 0 gives "0". A missing, non-numeric or any other value
                        // gives "90".
                        if (direction?.toInt() == 0) {
                            webSocketMap["direction"] = "0"
                        } else {
                            webSocketMap["direction"] = "90"
                        }
                    }
                }

                topic.contains("updated/voc-index") -> {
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
                    DistributeRepeatedCapabilityMap["alarm"]?.get(uiid)?.let {
                        it.invoke(webSocketMap, value)
                    } ?: run {
                        transformAlarmMqtt2WebSocket(webSocketMap, value)
                    }
                }

                topic.contains("/updated/co@numeric") -> {
                    transformCoNumeric(webSocketMap, value)
                }

                topic.contains("/updated/co") -> {
                    transformCo(webSocketMap, value, zigbeeDevice)
                }

                else -> {
                    // Topics that match none of the patterns above go to the generic updated-topic
                    // handler.
                    handleMqttUpdated(topic, value, webSocketMap, zigbeeDevice)
                }
            }
            val transformedDeviceId = zigbeeDevice.deviceid
            Log.d("zigbee_protocol", "MQTT协议转换后的长连接协议：$webSocketMap | deviceId=${transformedDeviceId} | transformMillis=${startTimeMillis}")
        }
    } catch (e: Exception) {
        // The error is logged with its message only. The caller still receives whatever was built
        // before the failure.
        Logger.e("zigbee_protocol", "转换 MQTT 协议到 WebSocket 协议错误" + e.message)
    }
    return webSocketMap
}
