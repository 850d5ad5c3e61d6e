/*
 * Maps a plug device, whose switching state is reported under the single switch key, to power and
 * rssi MQTT capabilities and back. convertDeviceEntityToMqttInformation builds the profile.
 * convertDeviceStatusToMqttStatusList converts each changed key, and
 * convertMqttStatusToDeviceStatus converts incoming power statuses from the status alone. The
 * class keeps no state between calls.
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

class UIID1Converter: IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {

        // Power carries Permission.UpdateUpdated and is the only capability mapped back to the
        // device; rssi carries Updated.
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
        // A change under switch or rssi yields one status built from the whole diff. Other keys
        // and null transform results are dropped by mapNotNull, so an empty diff gives an empty
        // list.
        return diffStatus.keys.mapNotNull {
            when (it) {
                "switch" -> {
                    transformSwitchWebSocket2Mqtt(diffStatus)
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
        // Unlike the switches-based converters, the power branch ignores updateProperty and passes
        // only the status. Every other capability gives null.
        return when(mqttStatus.capability){
            CapabilityMap.power.name-> {
                transformPowerMqtt2WebSocket(mqttStatus)
            }
            else -> {
                null
            }
        }
    }
}
