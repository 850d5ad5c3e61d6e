/*
 * Describes a plug-type device with power and rssi capabilities and converts status in both
 * directions. The device description goes to ConverterUtils with the "plug" display category.
 * Changed websocket keys "switch" and "rssi" become MQTT status entries. From MQTT, only a power
 * status is translated back into a device status map.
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

class UIID1009Converter: IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Power uses Permission.UpdateUpdated, while rssi uses only Updated.
        val capabilities = arrayOf(
            ProfileCapability(
                capability = CapabilityMap.power.name,
                permission = Permission.UpdateUpdated.value
            ),
            ProfileCapability(
                capability = CapabilityMap.rssi.name,
                permission = Permission.Updated.value
            )
        )

        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(deviceEntity = deviceEntity,
            displayCategory = "plug",
            capabilities = capabilities.toList(),
            isSyncMatter = isSyncMatter)
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): MutableList<MqttStatus> {
        val mqttStatusList: MutableList<MqttStatus> = mutableListOf()
        diffStatus.keys.forEach { key ->
            val mqttStatus: MqttStatus? = when (key) {
                "switch" -> transformSwitchWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                else -> null
            }

            if (mqttStatus != null) {
                mqttStatusList.add(mqttStatus)
            }
        }
        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // The capability name alone selects the conversion. A power status is handed whole to
        // transformPowerMqtt2WebSocket, and every other capability falls through to null.
        if (mqttStatus.capability == CapabilityMap.power.name)
            return transformPowerMqtt2WebSocket(mqttStatus)

        return null
    }
}
