/*
 * Maps a dimmable light between websocket status and MQTT, with a profile of power, brightness and
 * rssi. Changed switch, brightness and rssi keys become one MQTT status each. MQTT power or
 * brightness becomes a websocket map. Brightness is handed to the shared transforms with no range
 * conversion in this class, and no state is kept.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformBrightnessMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBrightnessWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID1257Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // power and brightness carry UpdateUpdated, so MQTT may set them; rssi carries Updated and
        // is only reported.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "light",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.power.name,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.brightness.name,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name,
                    permission = Permission.Updated.value
                )
            ),
            isSyncMatter = isSyncMatter
        )
    }

    // webSocket协议转mqtt协议
    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val resultList = mutableListOf<MqttStatus>()

        // 遍历diffStatus中的键
        diffStatus.keys.forEach { key ->
            when (key) {
                "switch" -> transformSwitchWebSocket2Mqtt(diffStatus)?.let { resultList.add(it) }
                "brightness" -> {
                    // The brightness and rssi results are added as returned, while the switch
                    // result goes through ?.let and is dropped when null.
                    resultList.add(transformBrightnessWebSocket2Mqtt(diffStatus))
                }

                "rssi" -> {
                    resultList.add(transformRssiWebSocket2Mqtt(diffStatus))
                }
            }
        }

        // There is one status per handled key, in diffStatus key order. For example, switch,
        // brightness and rssi changing together yield three entries, and an empty diff yields an
        // empty list.
        return resultList
    }

    // mqtt协议转webSocket协议
    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {

        // 根据capability处理MQTT消息
        return when (mqttStatus.capability) {
            // rssi and unknown capabilities return null, so no websocket update follows.
            CapabilityMap.power.name -> transformPowerMqtt2WebSocket(mqttStatus)
            CapabilityMap.brightness.name -> transformBrightnessMqtt2WebSocket(mqttStatus)
            else -> null
        }
    }
}
