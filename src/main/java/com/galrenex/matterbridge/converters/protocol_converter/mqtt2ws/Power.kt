/*
 * Maps the MQTT powerState field onto WebSocket switch properties in four shapes: a raw switch, a
 * boolean switch, a pair that adds the device's stored deviceType, and a per-outlet switches
 * value. The last two need the UpdateProperty for its deviceId, because they read stored device
 * data through MatterBridgeService or mergeSwitchValueWithSwitches. All four log and rethrow
 * errors as IllegalStateException.
 */
package com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws

import android.util.Log
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.service.MatterBridgeService
import com.galrenex.matterbridge.utils.mergeSwitchValueWithSwitches
import com.google.gson.Gson

/**
 * Switch
 */
fun transformPowerMqtt2WebSocket(mqttStatus: MqttStatus): Map<String, Any?> {
  try {
    MapUtils.checkKeyExists(mqttStatus.state, "powerState")

    return mapOf(
      "switch" to mqttStatus.state["powerState"],
    )
  } catch (e: Exception) {
    val functionName = Thread.currentThread().stackTrace[2].methodName
    Log.e("tryOrError", "$functionName Fail: ", e)
    throw IllegalStateException("$functionName Fail: ${e.message}")
  }
}

/**
 * Switch (bool)
 */
fun transformPowerToBooleanSwitchMqtt2WebSocket(mqttStatus: MqttStatus): Map<String, Any?> {
  try {
    MapUtils.checkKeyExists(mqttStatus.state, "powerState")

    // Only the exact value "on" gives true. "off", any other string or a non-String value gives
    // false, so an unknown state becomes false instead of an error.
    return mapOf(
      "switch" to (mqttStatus.state["powerState"] == "on"),
    )
  } catch (e: Exception) {
    val functionName = Thread.currentThread().stackTrace[2].methodName
    Log.e("tryOrError", "$functionName Fail: ", e)
    throw IllegalStateException("$functionName Fail: ${e.message}")
  }
}

/**
 * THSPower
 */
suspend fun transformTHSPowerMqtt2WebSocket(
  updateProperty: UpdateProperty, mqttStatus: MqttStatus
): Map<String, Any?> {
  try {
    MapUtils.checkKeyExists(mqttStatus.state, "powerState")

    // The stored deviceType is JSON, so Gson decodes it to a String. If the lookup or the decoded
    // value is null, "normal" is used. Malformed JSON throws and ends up in the catch block.
    val deviceType =
      MatterBridgeService.getDeviceStatusManager().getDeviceStatusPropertyJson(
        updateProperty.deviceId, "deviceType"
      ) ?.run {
        Gson().fromJson(this, String::class.java)
      } ?: "normal"

    return mapOf("mainSwitch" to mqttStatus.state["powerState"], "switch" to mqttStatus.state["powerState"], "deviceType" to deviceType)
  } catch (e: Exception) {
    val functionName = Thread.currentThread().stackTrace[2].methodName
    Log.e("tryOrError", "$functionName Fail: ", e)
    throw IllegalStateException("$functionName Fail: ${e.message}")
  }
}


/**
 * Switches
 */
suspend fun transformPowerToSwitchesMqtt2WebSocket(
  updateProperty: UpdateProperty, mqttStatus: MqttStatus, outlet: Int = 0
): Map<String, Any?> {
  try {
    MapUtils.checkKeyExists(mqttStatus.state, "powerState")
    val deviceId = updateProperty.deviceId
    val powerState = (mqttStatus.state["powerState"] as? String)
      ?: throw IllegalStateException("powerState 转 String 失败!")
    // outlet defaults to 0. The device id, that index and the String powerState go to
    // mergeSwitchValueWithSwitches, and its result is returned whole under switches.
    val switches = mergeSwitchValueWithSwitches(deviceId, outlet, powerState)

    return mapOf("switches" to switches)
  } catch (e: Exception) {
    val functionName = Thread.currentThread().stackTrace[2].methodName
    Log.e("tryOrError", "$functionName Fail: ", e)
    throw IllegalStateException("$functionName Fail: ${e.message}")
  }
}
