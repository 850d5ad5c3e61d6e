/*
 * Maps one switch-type device onto a bridge capability profile and converts its state in both
 * directions. convertDeviceEntityToMqttInformation builds the profile from a DeviceEntity.
 * convertDeviceStatusToMqttStatusList turns a diff of device status keys into MQTT statuses.
 * convertMqttStatusToDeviceStatus turns an incoming MQTT status back into a device status map. The
 * class holds no fields, so its methods share no state and need no call order.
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

class UIID262Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(deviceEntity: DeviceEntity, isSyncMatter: Boolean): BridgeDeviceInformation {
        // The device's switches data is exposed as a single power capability rather than
        // per-outlet toggles. Power is given UpdateUpdated permission, while rssi gets only
        // Updated.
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
        // Each changed key yields at most one status, and keys other than switches and rssi are
        // dropped. Each helper receives the whole diff, not just its own key's value. If a helper
        // returns null, mapNotNull drops that entry. For example, a diff holding switches, rssi
        // and one other key gives at most two statuses, in the order of the map's keys.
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
        // Only a power status is converted back into a device status. An rssi status or any other
        // capability yields null.
        return when (mqttStatus.capability) {
            CapabilityMap.power.name -> {
                transformPowerToSwitchesMqtt2WebSocket(updateProperty, mqttStatus)
            }

            else -> null
        }
    }
}
