/*
 * Describes a two-outlet switch as two toggle capabilities plus rssi, and converts state between
 * the device's status map and MQTT statuses. Outgoing, each changed key of a status diff is
 * expanded through a helper, and the results are concatenated. Incoming, only toggle statuses are
 * turned back into a device status map. No state is kept between calls.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformToggleMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchesWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID275Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(deviceEntity: DeviceEntity, isSyncMatter: Boolean): BridgeDeviceInformation {
        // The toggle capability is listed twice, told apart by the outlet1 and outlet2 component
        // names. If toggle has no component, the ?. operator leaves name null for both entries.
        // Only the two toggles get UpdateUpdated; rssi gets Updated.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "switch",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet1,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet2,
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
        // flatMap is used because the switches helper returns a list, which may hold several
        // statuses for one key. The rssi helper returns a single status, so it is wrapped in a
        // list. Unrecognised keys add an empty list. For example, a diff with switches and rssi
        // gives the switch statuses followed by one rssi status, if switches is iterated first.
        return diffStatus.keys.flatMap {
            when (it) {
                "switches" -> {
                    transformSwitchesWebSocket2Mqtt(diffStatus)
                }

                "rssi" -> {
                    listOf(transformRssiWebSocket2Mqtt(diffStatus))
                }

                else -> emptyList()
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Statuses for outlet1 and outlet2 share the toggle capability name, so both reach the
        // same helper together with updateProperty. Anything else returns null.
        return when (mqttStatus.capability) {
            CapabilityMap.toggle.name -> {
                transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            }

            else -> null
        }
    }
}
