/*
 * Turns the MQTT percentage field into WebSocket values in three ways: passed through as setclose,
 * inverted as location, or parsed to Int as openPercent. All three check the key first. The two
 * converted forms require the value to parse as an Int, and every failure is logged and rethrown
 * as IllegalStateException.
 */
package com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws

import android.util.Log
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

/**
 * setclose
 */
fun transformPercentageMqtt2WebSocket(mqttStatus: MqttStatus): Map<String, Any?> {
  try {
    MapUtils.checkKeyExists(mqttStatus.state, "percentage")

    // The raw value is forwarded without any type check, so setclose gets a String or a number
    // exactly as received.
    return mapOf(
      "setclose" to mqttStatus.state["percentage"],
    )
  } catch (e: Exception) {
    val functionName = Thread.currentThread().stackTrace[2].methodName
    Log.e("tryOrError", "$functionName Fail: ", e)
    throw IllegalStateException("$functionName Fail: ${e.message}")
  }
}

/**
 * percentageToLocation [反转]
 */
fun transformPercentageToLocationMqtt2WebSocket(mqttStatus: MqttStatus): Map<String, Any?> {
  try {
    MapUtils.checkKeyExists(mqttStatus.state, "percentage")
    val per = mqttStatus.state["percentage"]
    val perInt = per.toIntOrNull()
      ?: throw IllegalStateException("percentage $per 转 Int 失败")
    // This inverts the scale: 30 gives 70. Nothing clamps the result, so 120 would give -20.
    val location = 100 - perInt

    return mapOf(
      "location" to location,
    )
  } catch (e: Exception) {
    val functionName = Thread.currentThread().stackTrace[2].methodName
    Log.e("tryOrError", "$functionName Fail: ", e)
    throw IllegalStateException("$functionName Fail: ${e.message}")
  }
}

/**
 * percentageToOpenPercent
 */
fun transformPercentageToOpenPercentMqtt2WebSocket(mqttStatus: MqttStatus): Map<String, Any?> {
  try {
    MapUtils.checkKeyExists(mqttStatus.state, "percentage")
    val per = mqttStatus.state["percentage"]
    val perInt = per.toIntOrNull()
      ?: throw IllegalStateException("percentage $per 转 Int 失败")

    return mapOf(
      "openPercent" to perInt,
    )
  } catch (e: Exception) {
    val functionName = Thread.currentThread().stackTrace[2].methodName
    Log.e("tryOrError", "$functionName Fail: ", e)
    throw IllegalStateException("$functionName Fail: ${e.message}")
  }
}
