/*
 * Turns the integer "key" field of a WebSocket status map into a press protocol value. The
 * single-button form returns it as the press capability. The multi-button form also reads "outlet"
 * and names the multiPress component from it through getMultiPressComponentName, keeping the same
 * "press" state key.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import android.util.Log
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.Key2PressProtocolMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformKeyWebSocket2Mqtt(
    newStatus: Map<String, Any?>
): MqttStatus {
    try {
        MapUtils.checkKeyExists(newStatus, "key")
        val key = newStatus["key"]
        val keyInt = key.toIntOrNull() ?: error("key $key 转 Int 失败!")
        // The result is used without a null check; whatever the table returns for keyInt goes into
        // the state as is.
        val protocol = Key2PressProtocolMap.ws2Mqtt(keyInt)
        return MqttStatus(
            capability = CapabilityMap.press.name,
            state = mapOf("press" to protocol)
        )
    } catch (e: Exception) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}

fun transformKeyAndOutletWebSocket2Mqtt(
    newStatus: Map<String, Any?>
): MqttStatus {
    try {
        MapUtils.checkKeyExists(newStatus, "key")
        MapUtils.checkKeyExists(newStatus, "outlet")
        val key = newStatus["key"]
        val keyInt = key.toIntOrNull() ?: error("key $key 转 Int 失败!")
        val outlet = newStatus["outlet"]
        val outletInt = outlet.toIntOrNull() ?: error("outlet $outlet 转 Int 失败!")
        val protocol = Key2PressProtocolMap.ws2Mqtt(keyInt)
        // The outlet number picks which component of the multiPress capability the press belongs
        // to, and is passed on as the MqttStatus name.
        val componentName = getMultiPressComponentName(outletInt)
        return MqttStatus(
            capability = CapabilityMap.multiPress.name,
            name = componentName,
            state = mapOf("press" to protocol)
        )
    } catch (e: Exception) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}
