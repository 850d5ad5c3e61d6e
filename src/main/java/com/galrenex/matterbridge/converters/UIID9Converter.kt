/*
 * Declares a four-outlet switch to the bridge and maps its state between the device and MQTT. The
 * profile from convertDeviceEntityToMqttInformation lists one toggle per outlet plus rssi. Status
 * diffs from the device become MQTT statuses, and MQTT toggle statuses become a device status map.
 * Apart from the extra outlet4 capability, the logic matches UIID8Converter, and the class keeps
 * no fields.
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
import com.galrenex.matterbridge.model.capabilities.ToggleComponent
import com.galrenex.matterbridge.utils.ConverterUtils

/**
 * uiid = 9
 * 多路，四路
 */
class UIID9Converter : IEwelinkDeviceConverter {

    /**
     * Returns four toggle capabilities, outlet1 to outlet4, each with UpdateUpdated permission,
     * followed by rssi with Updated permission. The display category is switch for every device of
     * this uiid.
     */
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // The outlet names use a safe call on component, so each name is null when the toggle
        // entry carries no component.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "switch",
            capabilities = listOf(
                ProfileCapability(
                    CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet1,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet2,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet3,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet4,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(CapabilityMap.rssi.name, permission = Permission.Updated.value)
            ),
            isSyncMatter = isSyncMatter
        )
    }

    /**
     * 获取状态 Mqtt
     */
    override suspend fun convertDeviceStatusToMqttStatusList(deviceId: String, diffStatus: Map<String, Any>, newStatus: Map<String, Any>): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()

        // Keys are visited in diffStatus order, so when a diff holds both switches and rssi, that
        // order decides which statuses come first in the result. Unrecognised keys add nothing,
        // and an empty diff returns an empty list.
        diffStatus.keys.forEach {
            // Both transforms read from the full diff map. The switches transform may add several
            // statuses at once, while the rssi transform adds exactly one.
            when (it) {
                "switches" -> mqttStatusList.addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                "rssi" -> mqttStatusList.add(transformRssiWebSocket2Mqtt(diffStatus))
            }
        }
        
        return mqttStatusList
    }

    /**
     * Only a toggle status is turned into a device status map; rssi and every other capability
     * give null.
     */
    override suspend fun convertMqttStatusToDeviceStatus(updateProperty: UpdateProperty, mqttStatus: MqttStatus): Map<String, Any?>? {
        return when (mqttStatus.capability) {
            CapabilityMap.toggle.name -> transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            else -> {
                // This return leaves the function directly with null, which has the same effect as
                // yielding null from the when.
                return null
            }
        }
    }
}
