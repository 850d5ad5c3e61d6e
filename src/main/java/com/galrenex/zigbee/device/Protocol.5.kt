package com.galrenex.zigbee.device

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.BaseCapability
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.config.CapabilityMap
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

/**
 * Empty here, so every per-uiid lookup below finds nothing. Cases with an `?:` fallback then use
 * the generic transform, and cases without one add nothing to the result.
 */
val DistributeRepeatedSettings2WSKeyMap: Map<String, Map<Int, (MutableMap<String, Any>, Map<String, Any?>?, String?) -> Unit>> =
    mapOf()


fun transformSettings2WebSocket(subDevice: SubDevice, capability: BaseCapability): Map<String, Any> {
    val wsSettings = mutableMapOf<String, Any>()
    val uiid = subDevice.uiid
    // This timestamp tags both log lines of one conversion so they can be matched to each other.
    // It plays no part in the result.
    val transformStartTime = System.currentTimeMillis()
    Log.d("zigbee_protocol", "transformSettings2WebSocket capability: $capability | deviceId=${subDevice.deviceid} | transformMillis=$transformStartTime")
    try {
        // If `settings` is null, `!!` throws and the catch returns an empty map. Settings that are
        // not a map become a null `mqttValue` rather than an error, and each transform receives
        // that null.
        val mqttValue = capability.settings!! as? Map<String, Any?>
        val name = capability.name
        when (capability.capability) {
            "motor-clb" -> transformMotorClbSettings(wsSettings, mqttValue)

            "motor-speed" -> transformMotorSpeedSettings(wsSettings, mqttValue)

            "light-mode" -> wsSettings.putAll(transformLightModeMqttCapability2WebSocket(mqttValue))

            "inching" -> {
                // 按 uiid 选择设备专用的转换，没有时使用通用转换
                val deviceTypeDistributeMap = DistributeRepeatedSettings2WSKeyMap["inching"]

                val transformFn = deviceTypeDistributeMap?.get(uiid)
                // The fallback runs only when no function is registered for this uiid. A
                // registered function returns Unit, which is non-null, so the generic transform is
                // skipped and the two never both write.
                transformFn?.invoke(wsSettings, mqttValue, name) ?: wsSettings.putAll(
                    transformInchingMqttCapabilities2WebSocket(mqttValue)
                )
            }

            "toggle-inching" -> {
                // 按 uiid 选择设备专用的转换，没有时使用通用转换
                val deviceTypeDistributeMap = DistributeRepeatedSettings2WSKeyMap["toggle-inching"]

                val transformFn = deviceTypeDistributeMap?.get(uiid)
                transformFn?.invoke(
                    wsSettings, mqttValue, name
                ) ?: wsSettings.putAll(transformToggleInchingMqttCapabilities2WebSocket(mqttValue))
            }


            "startup" -> transformStartupSettings(wsSettings, mqttValue)

            // toggle-startup 不做转换
            "toggle-startup" -> {}

            "temperature" -> {
                // With no per-uiid function and no fallback, this capability adds nothing to the
                // result.
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap[CapabilityMap.temperature.name]
                val transformFn = deviceTypeDistributeMap?.get(uiid)
                transformFn?.invoke(wsSettings, mqttValue, name)
            }

            "thermostat-target-setpoint" -> {
                // `thermostat-target-setpoint` is split by sub-name, so boost and timer settings
                // can have their own per-uiid transforms. Any other name uses the plain key.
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
                transformFn?.invoke(wsSettings, mqttValue, name)
            }

            "threshold-breaker" -> {
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap[CapabilityMap.thresholdBreaker.name]
                val transformFn = deviceTypeDistributeMap?.get(uiid)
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

                // `run` keeps the generic call as the right side of the elvis. It only executes
                // when no per-uiid function is registered.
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
                transformFn?.invoke(wsSettings, mqttValue, name)
                    ?: transformThermostatModeDetectSettings(wsSettings, name as String, mqttValue)
            }

            "motion" -> {
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap[CapabilityMap.motion.name]
                val transformFn = deviceTypeDistributeMap?.get(uiid)
                transformFn?.invoke(wsSettings, mqttValue, name) ?: transformMotionSettings(
                    wsSettings,
                    mqttValue
                )
            }

            "detect" -> {
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap[CapabilityMap.thresholdBreaker.name]
                val transformFn = deviceTypeDistributeMap?.get(uiid)
                transformFn?.invoke(wsSettings, mqttValue, name) ?: transformDetectSettings(
                    wsSettings,
                    mqttValue
                )
            }

            "calibration" -> {
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap[CapabilityMap.calibration.name]
                val transformFn = deviceTypeDistributeMap?.get(uiid)
                transformFn?.invoke(wsSettings, mqttValue, name)
            }

            "barometric-pressure" -> {
                val deviceTypeDistributeMap =
                    DistributeRepeatedSettings2WSKeyMap[CapabilityMap.barometricPressure.name]
                val transformFn = deviceTypeDistributeMap?.get(uiid)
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
                // Capabilities not matched above go to the generic handler. It also receives the
                // whole `subDevice`, not just the uiid.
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
        // Failures are logged and never rethrown. The caller always gets a map, which may be empty
        // or partly filled if a transform threw midway.
        Logger.e("zigbee_protocol", "转换 Mqtt Information 协议到 WebSocket 协议失败：${err.message}")
        return wsSettings
    }
}

val DistributeMqttRead2WSKeyMap: Map<String, Map<Int, (MutableMap<String, Any>, UpdateStatus) -> Unit>> =
    mapOf()

fun transformMqttRead2WebSocket(
    mqttMessage: Map<String, UpdateStatus>,
): Map<String, Any> {
    val wsSettings = mutableMapOf<String, Any>()
    try {
        // All topics write into one shared map, so a later topic can overwrite a key set by an
        // earlier one. An exception in any topic stops the loop, and the topics after it are not
        // converted.
        mqttMessage.forEach { (topic, msg) ->
            val device = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(msg.deviceMac)!!
            val uiid =  device.uiid
            // Branches match by substring in order, and the first match wins. A topic containing
            // several of these fragments goes to the earliest branch.
            when {
                topic.contains("irrigation/work-status") -> {
                    transformWorkStatusRead(wsSettings, msg)
                }

                // With no per-uiid function registered, power-consumption read results are
                // dropped. No generic fallback runs for them.
                topic.contains("/read-result/power-consumption") -> {
                    val deviceTypeDistributeMap =
                        DistributeMqttRead2WSKeyMap[CapabilityMap.powerConsumption.name]
                    val transformFn = deviceTypeDistributeMap?.get(uiid)
                    transformFn?.invoke(wsSettings, msg)
                }

                topic.contains("/read-result/electric-current") -> {
                    val deviceTypeDistributeMap =
                        DistributeMqttRead2WSKeyMap[CapabilityMap.electricCurrent.name]
                    val transformFn = deviceTypeDistributeMap?.get(uiid)
                    transformFn?.invoke(wsSettings, msg)
                }

                // The trailing slash means only sub-topics under `water-valve-stats/` match. The
                // full topic is passed on so the transform can read the suffix.
                topic.contains("/read-result/water-valve-stats/") -> {
                    transformWaterValveStatsRead(topic, wsSettings, msg)
                }

                else -> handelTransformMqttRead2WebSocket(topic, device, msg, wsSettings)
            }
        }
    } catch (err: Exception) {
        Logger.e("zigbee_protocol", "转换 Mqtt Read协议到 WebSocket 协议失败：${err.message}")
    }

    // The map is returned even after a failure, holding the results of the topics handled before
    // it.
    return wsSettings
}
