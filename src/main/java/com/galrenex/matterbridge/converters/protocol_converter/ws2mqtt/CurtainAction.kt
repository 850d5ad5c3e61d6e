/*
 * Maps the "curtainAction" text of a WebSocket status map to a motor control protocol value and
 * returns it as the motorControl capability under the state key "motorControl".
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import android.util.Log
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.CurtainAction2MotorControlProtocolMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformCurtainActionWebSocket2Mqtt(
    websocketStatus: Map<String, Any?>
): MqttStatus {
    try {
        MapUtils.checkKeyExists(websocketStatus, "curtainAction")
        val rawValue = websocketStatus["curtainAction"]
        // A value that is not a String stops here instead of being turned into text.
        val value = rawValue as? String
            ?: error("curtainAction $rawValue 转 String 失败!")
        // An action string the mapping does not know yields null and becomes an error, so no
        // status is built for it.
        val protocol = CurtainAction2MotorControlProtocolMap.ws2Mqtt(value)
            ?: error("curtainAction $value 转 Mqtt 协议失败!")
        return MqttStatus(
            capability = CapabilityMap.motorControl.name,
            state = mapOf("motorControl" to protocol)
        )
    } catch (e: Exception) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}
