package com.galrenex.zigbee.device

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.SubDevice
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

/**
 * Keyed first by WebSocket key, then by uiid; each handler appends its MQTT parameter maps to the
 * given output list. Reading it before assignment throws, which the caller's catch turns into a
 * null result.
 */
lateinit var DistributeCheckRepeatedCapabilityMap: Map<String, Map<Int, (effectiveDevice: SubDevice, out: MutableList<Map<String, Any?>>, websocketParam: Map<String, Any?>) -> Unit>>
    private set

/**
 * 转换前 UI + 参数 => 转换后 MQTT 能力 + 参数，检查是否复用对应的 WebSocket 控制键
 */
lateinit var DistributeRepeatedWSKeyMap: Map<String, Map<Int, (SubDevice, Map<String, Any?>) -> MqttControlMessage>>
    private set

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
    val mqttMessageParamsList = mutableListOf<Map<String, Any?>>()

    try {
        // Branch order decides the outcome: the first matching key wins and later keys in the same
        // message are ignored. This check must stay ahead of the "switch" prefix test, since
        // "switch_00" also starts with "switch".
        if (listOf("controlMode", "switch_00", "planDelayFromScene").any { websocketParams.containsKey(it) }) {
            if (subDevice.uiid == 7047) {
                transform7047PlanDelayFromSceneListWebSocket2Mqtt(mqttMessageParamsList, websocketParams)
            }

            if (subDevice.uiid == 7048) {
                transform7048PlanDelayFromSceneListWebSocket2Mqtt(mqttMessageParamsList, websocketParams)
            }
        } else if (websocketParams.containsKey("switches")) {
            checkTransformChannelWebSocket2Mqtt(subDevice, websocketParams)
                ?.let { mqttMessageParamsList.addAll(it) }

        } else if (websocketParams.containsKey("configure")) {
            // With no handler for this uiid, the raw "configure" list is forwarded as-is, one MQTT
            // message per element; a value that is not a list throws and the whole call returns
            // null.
            DistributeCheckRepeatedCapabilityMap["configure"]?.get(subDevice.uiid)?.invoke(subDevice, mqttMessageParamsList, websocketParams)
                ?: run { mqttMessageParamsList.addAll(websocketParams["configure"] as List<Map<String, Any?>>) }

        } else if (websocketParams.containsKey("openPercent") && websocketParams.containsKey("closePercent")) {
            // Both percents are sent as two separate single-key messages, so a key present alone
            // falls through to later branches.
            mqttMessageParamsList.addAll(listOf(mapOf("openPercent" to websocketParams["openPercent"]), mapOf("closePercent" to websocketParams["closePercent"])))

        } else if (websocketParams.containsKey("switchModes")) {
            // No fallback here: if no handler is registered for this uiid, nothing is produced and
            // the result is an empty list.
            DistributeCheckRepeatedCapabilityMap["switchModes"]?.get(subDevice.uiid)?.invoke(subDevice, mqttMessageParamsList, websocketParams)

        } else if (websocketParams.keys.any { it.startsWith("switch") }) {
            DistributeCheckRepeatedCapabilityMap["switch"]?.get(subDevice.uiid)?.invoke(subDevice, mqttMessageParamsList, websocketParams)

        } else if (websocketParams.keys.any { it.startsWith("startup_0") }) {
            checkTransformToggleStartUpWebSocket2Mqtt(mqttMessageParamsList, websocketParams)

        } else if (websocketParams.containsKey("protectedSet") && websocketParams.containsKey("overload")) {
            mqttMessageParamsList.addAll(listOf(mapOf("protectedSet" to websocketParams["protectedSet"]), mapOf("overload" to websocketParams["overload"])))

        } else if (websocketParams.containsKey("swModes")) {
            mqttMessageParamsList.addAll(websocketParams["swModes"] as List<Map<String, Any?>>)

        } else if (listOf("tempComfortLower", "tempComfortUpper", "humiComfortLower", "humiComfortUpper", "pressureComfortLower", "pressureComfortUpper", "comfortIndex").any { websocketParams.containsKey(it) }) {
            checkTransformThermostatModeDetectWebSocket2Mqtt(mqttMessageParamsList, websocketParams)

        } else if (listOf("humiThresholdRange", "tempThresholdRange", "pressureThresholdRange").any { websocketParams.containsKey(it) }) {
            checkTransformThresholdRangeWebSocket2Mqtt(mqttMessageParamsList, websocketParams)

        } else if (listOf("humCorrection", "tempCorrection", "pressureCorrection").any { websocketParams.containsKey(it) }) {
            checkTransformCorrectionWebSocket2Mqtt(mqttMessageParamsList, websocketParams)
        } else if (listOf("frequentMode", "uiActive").all { websocketParams.containsKey(it) }) {
            checkTransformFrequentModeWebSocket2Mqtt(mqttMessageParamsList, websocketParams)
        } else if (listOf("workMode", "boostDuration", "timerTargetTemp", "workModeTime", "manTargetTemp", "targetTemp").any { websocketParams.containsKey(it) }) {
            checkWorkModeWebSocket2Mqtt(mqttMessageParamsList, websocketParams)
        } else if (listOf("pressureUnit", "tempUnit").any { websocketParams.containsKey(it) }) {
            // Each unit present becomes its own single-key message, ordered pressureUnit before
            // tempUnit; e.g. {tempUnit=1, pressureUnit=0} yields [{pressureUnit=0}, {tempUnit=1}].
            listOf("pressureUnit", "tempUnit")
                .forEach { key ->

                    websocketParams.filter { it.key == key }
                        .takeIf { it.isNotEmpty() }
                        ?.let { mqttMessageParamsList.add(it) }

                }
        }
        // 多于一个步进键时整体转换
        else if (websocketParams.keys.filter { it.contains("stepper_") }.size > 1) {
            checkTransformStepperWebSocket2Mqtt(mqttMessageParamsList, websocketParams)
        } else if (listOf("overheatEnable", "overheatTemp", "overheatTempF").any { websocketParams.containsKey(it) }) {
            checkOverheatWebSocket2Mqtt(mqttMessageParamsList, websocketParams)
        }
        else if (listOf("delayWidth", "enableDelay", "startup").any { websocketParams.containsKey(it) }) {
            checkTransformStartUpDelayWidthWebSocket2Mqtt(mqttMessageParamsList, websocketParams)
        }

        // An empty list is returned, not null, when no branch matches or a dispatcher entry is
        // missing for this uiid; null only means an exception was thrown.
        return mqttMessageParamsList.map { transformWebSocket2Mqtt(subDevice, it) }

    } catch (e: Exception) {
        // Any failure, including a bad cast in one message, discards every message built so far.
        Logger.e("zigbee_protocol", "检查是否要转换 WebSocket 协议到 MQTT 协议数组失败${e.message}")
        return null
    }
}
