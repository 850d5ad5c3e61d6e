/*
 * Turns an MQTT toggle status for one numbered switch into a WebSocket property map, either as a
 * merged "switches" list or as a single "switch_0…" boolean. Both functions take the switch number
 * from updateProperty.mqttStatus.name but the state from the separate mqttStatus argument.
 */
package com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws

import android.util.Log

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.mergeSwitchValueWithSwitches

suspend fun transformToggleMqtt2WebSocket(updateProperty: UpdateProperty, mqttStatus: MqttStatus): Map<String, Any?> {
    try {
        MapUtils.checkKeyExists(mqttStatus.state, "toggleState")

        val deviceId = updateProperty.deviceId
        val name = updateProperty.mqttStatus.name

        // The switch number is 1-based, so name "2" gives index 1. A null or non-numeric name
        // skips this block and reaches the throw below, which the catch then rewraps.
        name?.toIntOrNull()?.let {
            val index = it - 1
            val newState = mqttStatus.state["toggleState"] as? String
                ?: throw IllegalStateException("toggleState ${mqttStatus.state["toggleState"]} 转 String 失败")

            val switches = mergeSwitchValueWithSwitches(deviceId, index, newState)
            return mapOf("switches" to switches)
        }

        throw IllegalStateException("name $name 无法转为 Int")
    } catch (e: Exception) {
        val fullMethodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$fullMethodName Fail: ", e)
        throw IllegalStateException("$fullMethodName Fail: ${e.message}")
    }
}

fun transformToggleToSerialNumberSwitchMqtt2WebSocket(updateProperty: UpdateProperty, mqttStatus: MqttStatus): Map<String, Any> {
    try {
        MapUtils.checkKeyExists(mqttStatus.state, "toggleState")

        val name = updateProperty.mqttStatus.name
        name?.toIntOrNull()?.let {
            val index = it - 1
            val newState =
                mqttStatus.state["toggleState"] as? String
                ?: throw IllegalStateException("toggleState ${mqttStatus.state["toggleState"]} 转 String 失败")

            // The key is "switch_0" plus the zero-based index, so name "2" yields "switch_01" and
            // name "11" yields "switch_010". The value is true only for exactly "on".
            return mapOf("switch_0${index}" to (newState == "on"))
        }

        throw IllegalStateException("name $name 无法转为 Int")
    } catch (e: Exception) {
        val fullMethodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$fullMethodName Fail: ", e)
        throw IllegalStateException("$fullMethodName Fail: ${e.message}")
    }
}
