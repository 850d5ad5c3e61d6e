/*
 * Copies the MQTT motorReverse value unchanged into a WebSocket map under motorDir after checking
 * the key. Any failure is logged and rethrown as IllegalStateException.
 */
package com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws

import android.util.Log
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.model.MqttStatus

fun transformMotorReverseMqtt2WebSocket(mqttStatus: MqttStatus): Map<String, Any?> {
  try {
    MapUtils.checkKeyExists(mqttStatus.state, "motorReverse")

    return mapOf(
      "motorDir" to mqttStatus.state["motorReverse"],
    )
  } catch (e: Exception) {
    val functionName = Thread.currentThread().stackTrace[2].methodName
    Log.e("tryOrError", "$functionName Fail: ", e)
    throw IllegalStateException("$functionName Fail: ${e.message}")
  }
}
