/*
 * Presents a two-outlet switch to the bridge in both directions. The profile lists a toggle
 * capability for outlet1 and outlet2 with UpdateUpdated permission, plus rssi. Incoming device
 * changes to "switches" can expand into several MQTT statuses, while rssi yields one. In the other
 * direction, only toggle statuses become device commands, through transformToggleMqtt2WebSocket.
 * The class keeps no state between calls.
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

class UIID7040Converter : IEwelinkDeviceConverter {

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // The two toggle entries share one capability name and differ only by component name. This
        // lets MQTT address each outlet separately.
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
        val result = mutableListOf<MqttStatus>()
        // The when is used as a statement without an else branch, so keys other than "switches"
        // and "rssi" are ignored. An empty diff returns an empty list.
        for (key in diffStatus.keys) {
            when(key) {
                "switches" -> {
                    // One "switches" change may cover several outlets, so every status the
                    // transform returns is appended.
                    result.addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                }

                "rssi" -> {
                    result.add(transformRssiWebSocket2Mqtt(diffStatus))
                }
            }
        }

        return result
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Only the toggle capability is writable here. An rssi or any other status returns null,
        // which means no device command is sent.
        return when (mqttStatus.capability) {
            CapabilityMap.toggle.name -> transformToggleMqtt2WebSocket(
                updateProperty = updateProperty,
                mqttStatus = mqttStatus
            )
            else -> null
        }
    }
}
