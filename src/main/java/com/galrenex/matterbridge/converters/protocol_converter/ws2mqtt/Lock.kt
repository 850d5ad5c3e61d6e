/*
 * Translates the websocket lock integer into a contact state through Lock2ContactProtocolMap and
 * reports it under the contact capability.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.Lock2ContactProtocolMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformLockWebSocket2Mqtt(newStatus: Map<String, Any?>): MqttStatus {
    return tryOrError {
        MapUtils.checkKeyExists(newStatus, "lock")

        val lockStatus = newStatus["lock"].toIntOrNull()
            ?: throw IllegalStateException("lock ${newStatus["lock"]} 转 Int 失败!")
        // A lock code with no entry in the map yields null and is rejected here. The same happens
        // to a value that cannot be read as an Int and to a key that MapUtils.checkKeyExists
        // rejects.
        val contactStatus = Lock2ContactProtocolMap.ws2Mqtt(lockStatus)
            ?: throw IllegalStateException("lock $lockStatus 转 Mqtt 协议失败!")
        return@tryOrError MqttStatus(
            capability = CapabilityMap.contact.name,
            state = mapOf(
                "contact" to contactStatus,
            )
        )
    }
}
