/*
 * Describes a four-gang wall switch as a bridge profile and converts its status between the device
 * field map and MqttStatus form. The profile lists four toggle channels and one rssi capability
 * and is built by ConverterUtils. Incoming changes go through convertDeviceStatusToMqttStatusList,
 * and outgoing commands go through convertMqttStatusToDeviceStatus. No field is shared between the
 * methods.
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

class UIID141Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Channel names come from outlet1 to outlet4 of CapabilityMap.toggle.component through a
        // safe call, so all four are null if that component is null. Only rssi uses
        // Permission.Updated.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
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
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet3,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet4,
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
        return mutableListOf<MqttStatus>().apply {
            // Output order follows the iteration order of diffStatus. For example, {"rssi": …,
            // "switches": …} yields the single rssi entry first and then whatever entries the
            // switches transform returns. Unmatched keys fall through the when and are skipped.
            diffStatus.keys.forEach { key ->
                when (key) {
                    "switches" -> {
                        // The transform receives the full diffStatus rather than the switches
                        // value, and it may return several statuses at once.
                        addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                    }

                    "rssi" -> {
                        add(transformRssiWebSocket2Mqtt(diffStatus))
                    }
                }
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // toggle is the only capability mapped back to the device. Any other capability, rssi
        // included, returns null.
        return when (mqttStatus.capability) {
            CapabilityMap.toggle.name -> {
                // updateProperty is forwarded together with the status, and the transform's map is
                // returned unchanged.
                transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            }

            else -> null
        }
    }
}
