/*
 * Adapts a two-outlet switch device, exposing each outlet as a separate toggle capability, plus
 * rssi. Outbound, a change to "switches" can expand into several MqttStatus entries. Inbound, a
 * toggle command is converted into a device map with help from updateProperty.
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

class UIID161Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Safe calls below mean that if the toggle component is missing, both outlet capabilities
        // are sent with a null name instead of throwing.
        val toggleComponent = CapabilityMap.toggle.component
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "switch",
            capabilities = listOf(
                ProfileCapability(
                    CapabilityMap.toggle.name,
                    name = toggleComponent?.outlet1,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    CapabilityMap.toggle.name,
                    name = toggleComponent?.outlet2,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(CapabilityMap.rssi.name, permission = Permission.Updated.value)
            ),
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String, diffStatus: Map<String, Any>, newStatus: Map<String, Any>
    ): List<MqttStatus> {
        // Uses a mutable list rather than mapNotNull because the "switches" converter returns a
        // list, which addAll merges in, so one key may add several entries while "rssi" adds
        // exactly one.
        val list = mutableListOf<MqttStatus>()
        diffStatus.keys.forEach { key ->
            when (key) {
                "switches" -> list.addAll(
                    transformSwitchesWebSocket2Mqtt(
                        diffStatus
                    )
                )
                "rssi" -> list.add(transformRssiWebSocket2Mqtt(diffStatus))
                else -> Unit
            }
        }
        return list
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty, mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        return when (mqttStatus.capability) {
            // Both outlets share the toggle capability name, so this single branch handles either
            // outlet; any other capability returns null.
            CapabilityMap.toggle.name -> transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            else -> null
        }
    }
}
