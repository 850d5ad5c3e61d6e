/*
 * Converts state for a switch-type device, the same way in both directions. The entity becomes a
 * profile with one power capability and rssi. A status diff becomes at most one MQTT status per
 * recognised key. An incoming power status becomes a device status map. The class keeps no fields,
 * so its three methods can be called independently and in any order.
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

class UIID268Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(deviceEntity: DeviceEntity, isSyncMatter: Boolean): BridgeDeviceInformation {
        // Switch state is published as one power capability, not one capability per channel. Power
        // is given UpdateUpdated permission, while rssi gets only Updated.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "switch",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.power.name,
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

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        // Only switches and rssi are recognised, and each passes the entire diff to its helper.
        // Any other key, or a null helper result, adds nothing to the list. For example, a diff
        // changing only rssi produces a list of at most one status.
        return diffStatus.keys.mapNotNull {
            when (it) {
                "switches" -> {
                    transformSwitches2PowerStateWebSocket2Mqtt(diffStatus)
                }

                "rssi" -> {
                    transformRssiWebSocket2Mqtt(diffStatus)
                }

                else -> null
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Of the published capabilities, only power is translated back. Any other capability name
        // returns null.
        return when (mqttStatus.capability) {
            CapabilityMap.power.name -> {
                transformPowerToSwitchesMqtt2WebSocket(updateProperty, mqttStatus)
            }

            else -> null
        }
    }
}
