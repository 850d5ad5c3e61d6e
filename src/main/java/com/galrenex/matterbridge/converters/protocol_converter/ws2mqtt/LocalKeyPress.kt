/*
 * Converts a websocket localKeyPass event, a map holding a key code and an outlet, into an
 * MqttStatus carrying a press value. The multi-press variant turns the outlet into a component
 * name through getMultiPressComponentName, which finds that name by reflection. The single-press
 * variant never reads the outlet. Each conversion runs inside tryOrError, and a field that cannot
 * be read throws IllegalStateException there.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.Key2PressProtocolMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.capabilities.MultiPressComponent
import com.galrenex.matterbridge.utils.toIntOrNull
import kotlin.reflect.full.memberProperties

/**
 * Output is tagged with the multiPress capability and the component name, so each outlet reports
 * its presses under its own name.
 */
fun transformLocalKeyPass2MultiPressWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus {
    return tryOrError {
        MapUtils.checkKeyExists(websocketStatus, "localKeyPass")
        val data = websocketStatus["localKeyPass"] as? Map<String, Any?>
            ?: throw IllegalStateException("localKeyPass ${websocketStatus["localKeyPass"]} 不是 Map 类型")
        // The outlet is parsed before the key, so a bad outlet is the error reported even when the
        // key is also bad.
        val outlet = data["outlet"].toIntOrNull()
            ?: throw IllegalStateException("outlet ${data["outlet"]} 转 Int 失败!")

        // Outlet numbers are zero-based here: outlet 0 resolves to the component property key1.
        val multiPressComponentName = getMultiPressComponentName(outlet)

        val key = data["key"].toIntOrNull()
            ?: throw IllegalStateException("key ${data["key"]} 转 Int 失败!")
        // Key2PressProtocolMap translates the websocket key code into the MQTT press value.
        val press = Key2PressProtocolMap.ws2Mqtt(key)
        return@tryOrError MqttStatus(
            capability = CapabilityMap.multiPress.name,
            name = multiPressComponentName,
            state = mapOf(
                "press" to press,
            )
        )
    }
}

/**
 * Parses the same way as the multi-press variant but reads no outlet and sets no component name,
 * and it tags the result with the press capability.
 */
fun transformLocalKeyPass2PressWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus {
    return tryOrError {
        MapUtils.checkKeyExists(websocketStatus, "localKeyPass")
        val data = websocketStatus["localKeyPass"] as? Map<String, Any?>
            ?: throw IllegalStateException("localKeyPass ${websocketStatus["localKeyPass"]} 不是 Map 类型")

        val key = data["key"].toIntOrNull()
            ?: throw IllegalStateException("key ${data["key"]} 转 Int 失败!")
        val press = Key2PressProtocolMap.ws2Mqtt(key)
        return@tryOrError MqttStatus(
            capability = CapabilityMap.press.name,
            state = mapOf(
                "press" to press,
            )
        )
    }
}

/**
 * Builds the property name key<index+1>, finds it among MultiPressComponent's member properties
 * and returns its String value, read from the component held by CapabilityMap.multiPress. For
 * example, index 2 reads key3. It throws IllegalStateException when that component is null, when
 * no property has that name, or when the value is not a String.
 */
public fun getMultiPressComponentName(index: Int): String {
    val multiPressComponent = CapabilityMap.multiPress.component
        ?: throw IllegalStateException("MultiPress 's multiPressComponent is null!")
// 获取属性名称
    val propertyName = "key${index + 1}"
    val property = MultiPressComponent::class.memberProperties
        .find { it.name == propertyName }
        ?: throw IllegalStateException("MultiPressComponent 中没有找到属性 $propertyName")

// 获取属性值
    val propertyValue = property.get(multiPressComponent) as? String
        ?: throw IllegalStateException("MultiPressComponent 属性 \$ $propertyName 值不是 String 类型")

    return propertyValue
}
