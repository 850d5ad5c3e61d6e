/*
 * Maps a single switch device between websocket status and MQTT, with a profile of power and rssi.
 * Changed switch and rssi keys become MQTT statuses, and only MQTT power is turned back into a
 * websocket map. No state is kept between calls.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID1256Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Capabilities are passed positionally here. power is settable and reported, while rssi is
        // only reported.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "switch",
            capabilities = listOf(
                ProfileCapability(CapabilityMap.power.name, permission = Permission.UpdateUpdated.value),
                ProfileCapability(CapabilityMap.rssi.name, permission = Permission.Updated.value)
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
        // Statuses are added in diffStatus key order, and a null transform result is skipped. The
        // list can therefore be shorter than the number of handled keys, or empty.
        val resultList = mutableListOf<MqttStatus>()

        // 遍历diffStatus中的键
        diffStatus.keys.forEach { key ->
            when (key) {
                "switch" -> transformSwitchWebSocket2Mqtt(diffStatus)?.let { resultList.add(it) }
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)?.let { resultList.add(it) }
            }
        }

        return resultList
    }

    // mqtt协议转webSocket协议
    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {

        // 根据capability处理MQTT消息
        return when (mqttStatus.capability) {
            // power is the only writable capability, so every other capability, rssi included,
            // returns null.
            CapabilityMap.power.name -> transformPowerMqtt2WebSocket(mqttStatus)
            else -> null
        }
    }
}
