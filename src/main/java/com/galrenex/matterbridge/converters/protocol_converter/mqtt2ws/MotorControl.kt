/*
 * Converts the MQTT motorControl state into a one-key WebSocket map: switch, motorTurn or
 * curtainAction. Each function checks the key, casts the value to String and looks it up through a
 * protocol map's mqtt2Ws. A null lookup counts as failure, and every error is logged and rethrown
 * as IllegalStateException.
 */
package com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws

import android.util.Log
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.MotorControl2MotorTurnProtocolMap
import com.galrenex.matterbridge.constants.MotorControl2SwitchProtocolMap
import com.galrenex.matterbridge.model.MqttStatus

/**
 * Switch
 */
fun transformMotorControlMqtt2WebSocket(mqttStatus: MqttStatus): Map<String, Any?> {
  try {
    MapUtils.checkKeyExists(mqttStatus.state, "motorControl")
    // A non-String value, such as a number or boolean, makes the safe cast yield null. That null
    // is turned into an exception rather than passed on.
    val motorControl = (mqttStatus.state["motorControl"] as? String)
      ?: throw IllegalStateException("motorControl ${mqttStatus.state["motorControl"]} 转 String 失败")
    // A null from mqtt2Ws means the value has no mapping, and it is raised as an error, so the
    // result never carries a null switch.
    val switch = MotorControl2SwitchProtocolMap.mqtt2Ws(motorControl)
      ?: throw IllegalStateException("协议映射 switch 为 null")

    return mapOf(
      "switch" to switch,
    )
  } catch (e: Exception) {
    // The method name at index 2 of the current thread's stack trace labels both the log line and
    // the new message. Callers get only the original message text; the original exception goes to
    // the log.
    val functionName = Thread.currentThread().stackTrace[2].methodName
    Log.e("tryOrError", "$functionName Fail: ", e)
    throw IllegalStateException("$functionName Fail: ${e.message}")
  }
}

/**
 * motorTurn
 */
fun transformMotorControlToMotorTurnMqtt2WebSocket(mqttStatus: MqttStatus): Map<String, Any?> {
  try {
    MapUtils.checkKeyExists(mqttStatus.state, "motorControl")
    val motorControl = (mqttStatus.state["motorControl"] as? String)
      ?: throw IllegalStateException("motorControl 转 String 失败!")
    val motorTurn = MotorControl2MotorTurnProtocolMap.mqtt2Ws(motorControl)
      ?: throw IllegalStateException("协议映射 motorTurn 为 null")

    return mapOf(
      "motorTurn" to motorTurn,
    )
  } catch (e: Exception) {
    val functionName = Thread.currentThread().stackTrace[2].methodName
    Log.e("tryOrError", "$functionName Fail: ", e)
    throw IllegalStateException("$functionName Fail: ${e.message}")
  }
}

/**
 * curtainAction
 */
fun transformMotorControlToCurtainActionMqtt2WebSocket(mqttStatus: MqttStatus): Map<String, Any?> {
  try {
    MapUtils.checkKeyExists(mqttStatus.state, "motorControl")
    val motorControl = (mqttStatus.state["motorControl"] as? String)
      ?: throw IllegalStateException("motorControl 转 String 失败!")
    val motorControlWs = MotorControl2MotorTurnProtocolMap.mqtt2Ws(motorControl)
    val curtainAction = motorControlWs
      ?: throw IllegalStateException("motorControl $motorControlWs 转 Websocket 协议失败!")

    return mapOf(
      "curtainAction" to curtainAction,
    )
  } catch (e: Exception) {
    val functionName = Thread.currentThread().stackTrace[2].methodName
    Log.e("tryOrError", "$functionName Fail: ", e)
    throw IllegalStateException("$functionName Fail: ${e.message}")
  }
}
