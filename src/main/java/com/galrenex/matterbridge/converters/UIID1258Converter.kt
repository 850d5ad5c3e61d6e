/*
 * Maps a tunable white light between websocket status and MQTT, with a profile of power,
 * brightness, colorTemperature and rssi. Changed switch, rssi, brightness and colorTemp keys each
 * give one MQTT status. MQTT power, brightness or colorTemperature gives a websocket map. Colour
 * temperature is handed to the shared transforms with no range conversion in this class. The
 * websocket key colorTemp differs from the MQTT capability name colorTemperature, and no state is
 * kept.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformBrightnessMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformColorTemperatureMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBrightnessWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformColorTempWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID1258Converter : IEwelinkDeviceConverter {

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Three capabilities are settable through UpdateUpdated, and rssi is report-only. No
        // settings are passed, so this profile states no ranges for brightness or colour
        // temperature.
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
                    capability = CapabilityMap.colorTemperature.name,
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
        // Only the switch result is guarded by ?.let; the results for the other three keys are
        // added directly.
        val resultList = mutableListOf<MqttStatus>()

        // 遍历diffStatus中的键
        diffStatus.keys.forEach { key ->
            when (key) {
                "switch" -> transformSwitchWebSocket2Mqtt(diffStatus)?.let { resultList.add(it) }
                "rssi" -> resultList.add(transformRssiWebSocket2Mqtt(diffStatus))
                "brightness" -> resultList.add(transformBrightnessWebSocket2Mqtt(diffStatus))
                "colorTemp" -> resultList.add(transformColorTempWebSocket2Mqtt(diffStatus))
            }
        }

        // Entries follow diffStatus key order, and keys outside the four handled ones add nothing,
        // so an unrelated diff returns an empty list.
        return resultList
    }

    // mqtt协议转webSocket协议
    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {

        // 根据capability处理MQTT消息
        return when (mqttStatus.capability) {
            // rssi and unknown capabilities fall through to null, so only these three capabilities
            // can change the device.
            CapabilityMap.power.name -> transformPowerMqtt2WebSocket(mqttStatus)
            CapabilityMap.brightness.name -> transformBrightnessMqtt2WebSocket(mqttStatus)
            CapabilityMap.colorTemperature.name -> transformColorTemperatureMqtt2WebSocket(
                mqttStatus
            )

            else -> null
        }
    }
}
