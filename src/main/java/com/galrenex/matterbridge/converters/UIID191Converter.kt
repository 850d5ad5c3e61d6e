/*
 * Maps a plug device, whose switching state is reported under the switches key, to power and rssi
 * MQTT capabilities and back, with the same mapping as UIID182Converter.
 * convertDeviceEntityToMqttInformation builds the profile. convertDeviceStatusToMqttStatusList
 * turns each changed key into at most one status, and convertMqttStatusToDeviceStatus handles
 * incoming power statuses. No state is shared between calls.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerToSwitchesMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitches2PowerStateWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID191Converter: IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Power carries Permission.UpdateUpdated and is the only capability with a reverse
        // mapping; rssi carries Updated.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "plug",
            capabilities = listOf(
                ProfileCapability(
                    CapabilityMap.power.name,
                    null, null,
                    Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    CapabilityMap.rssi.name,
                    null, null,
                    Permission.Updated.value
                )
            ), isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus>{
        // Statuses come in the key order of diffStatus, and each transform gets the whole diff.
        // Keys other than switches and rssi, and null results, are dropped by mapNotNull, so an
        // empty diff gives an empty list.
        return diffStatus.keys.mapNotNull {
            when (it) {
                "switches" -> {
                    transformSwitches2PowerStateWebSocket2Mqtt(diffStatus)
                }
                "rssi" -> {
                    transformRssiWebSocket2Mqtt(diffStatus)
                }
                else -> {
                    null
                }
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(updateProperty: UpdateProperty, mqttStatus: MqttStatus): Map<String, Any?>? {
        // Only power maps back to device state, and its transform receives updateProperty as well
        // as the status. Any other capability gives null.
        return when(mqttStatus.capability){
            CapabilityMap.power.name-> {
                transformPowerToSwitchesMqtt2WebSocket(updateProperty, mqttStatus)
            }
            else -> {
                null
            }
        }
    }
}
