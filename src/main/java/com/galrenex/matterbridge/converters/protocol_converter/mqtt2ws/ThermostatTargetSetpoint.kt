/*
 * Parses the MQTT targetSetpoint string into a Float temperature for WebSocket by splitting it at
 * the dot and adding the whole and fractional parts.
 */
package com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws

import android.util.Log
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toFloatOrNull

/**
 * Thermostat TargetTemperature
 */
fun transformThermostatTargetSetpointMqtt2WebSocket(mqttStatus: MqttStatus): Map<String, Any?> {
  try {
    MapUtils.checkKeyExists(mqttStatus.state, "targetSetpoint")
    val targetSetpoint: String =
      (mqttStatus.state["targetSetpoint"] as? String) ?: throw IllegalStateException(
        "targetSetpoint ${mqttStatus.state["targetSetpoint"]} 转 String 失败"
      )

    val parts = targetSetpoint.split(".")
    val temperature = parts.getOrNull(0).toFloatOrNull()
      ?: throw IllegalStateException("temperature ${parts.getOrNull(0)} 转 Float 失败")
    // The fraction is rebuilt as "0.<digits>": "21.5" gives 21 + 0.5 = 21.5. "21" has no second
    // part, so 0f is added. Any text after a second dot is ignored.
    val temperatureDecimal = parts.getOrNull(1)?.let { "0.$it" }.toFloatOrNull() ?: 0f

    return mapOf(
      "temperature" to temperature + temperatureDecimal,
    )
  } catch (e: Exception) {
    val functionName = Thread.currentThread().stackTrace[2].methodName
    Log.e("tryOrError", "$functionName Fail: ", e)
    throw IllegalStateException("$functionName Fail: ${e.message}")
  }
}
