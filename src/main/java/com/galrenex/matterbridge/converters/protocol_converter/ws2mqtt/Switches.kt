/*
 * Reads the "switches" list, in which each channel map carries an "outlet" number and a "switch"
 * string. The list becomes either one toggle status per channel or the power state of a single
 * chosen channel. getToggleComponentName turns a zero-based outlet into a ToggleComponent property
 * name and reads that property by reflection.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.capabilities.ToggleComponent
import com.galrenex.matterbridge.utils.toIntOrNull
import kotlin.reflect.full.memberProperties

fun transformSwitchesWebSocket2Mqtt(websocketStatus: Map<String, Any?>): List<MqttStatus> =
    tryOrError {
        MapUtils.checkKeyExists(websocketStatus, "switches")
        buildList {
            (websocketStatus["switches"] as? List<*> ?: error("switches isn't List!")).forEach {
                // Generic types are erased, so this cast checks only that the element is a Map,
                // not its key types; one non-Map element stops the whole conversion, and an empty
                // list gives an empty result.
                val map = it as? Map<String, Any?>
                    ?: error("通道 $it 不是 Map 类型：$it")
                val outlet = map["outlet"]
                val component =
                    getToggleComponentName(outlet.toIntOrNull() ?: error("outlet $outlet 转 Int 失败!"))
                // A missing or non-String switch gives a null toggleState rather than an error.
                val state = map["switch"] as? String
                add(
                    MqttStatus(
                        CapabilityMap.toggle.name,
                        component,
                        mapOf("toggleState" to state)
                    )
                )
            }
        }
    }

/**
 * Reads the power state of the channel whose "outlet" equals [outlet].
 */
fun transformSwitches2PowerStateWebSocket2Mqtt(
    websocketStatus: Map<String, Any?>,
    outlet: Int = 0
): MqttStatus =
    tryOrError {
        // Unlike the list conversion above, non-Map elements are skipped silently here, and find
        // returns the first channel whose outlet matches, so duplicates resolve to the earliest;
        // no match throws via error.
        MapUtils.checkKeyExists(websocketStatus, "switches")
        (websocketStatus["switches"] as? List<*> ?: error("switches isn't List!"))
            .filterIsInstance<Map<String, Any?>>()
            .find { it["outlet"].toIntOrNull() == outlet }?.let {
                val state = it["switch"] as? String
                return MqttStatus(
                    CapabilityMap.power.name,
                    null,
                    mapOf("powerState" to state)
                )
            } ?: error("获取通道 $outlet 失败：switches=${websocketStatus["switches"]}")
    }

fun getToggleComponentName(index: Int): String {
    val toggleComponent = CapabilityMap.toggle.component
        ?: error("Toggle 's toggleComponent is null!")
    // Outlets are zero-based and properties one-based: index 0 reads outlet1, index 2 reads
    // outlet3.
    val targetPropertyName = "outlet" + (index + 1)

    // 通过反射按名称读取属性
    val property = ToggleComponent::class.memberProperties.find { it.name == targetPropertyName }
        ?: error("ToggleComponent 中没有找到属性 $targetPropertyName")
    return property.get(toggleComponent) as? String
        ?: error("ToggleComponent 属性 \$ $targetPropertyName 值不是 String 类型")
}
