/*
 * Describes a three-outlet switch to the bridge and translates its state both ways.
 * convertDeviceEntityToMqttInformation declares the device's capabilities once.
 * convertDeviceStatusToMqttStatusList turns device status changes into MQTT statuses, and
 * convertMqttStatusToDeviceStatus turns MQTT toggle statuses back into a device status map. The
 * class keeps no fields, so one instance can serve every device of this uiid.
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

/**
 * uiid = 8
 * 多路，三路
 */
class UIID8Converter : IEwelinkDeviceConverter {

    /**
     * Builds the profile with four capabilities: a toggle for each of outlet1 to outlet3 with
     * UpdateUpdated permission, and rssi with only the Updated permission.
     */
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Each outlet name is read through a safe call, so if the toggle entry has no component,
        // the name is passed as null.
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
                ProfileCapability(CapabilityMap.rssi.name, permission = Permission.Updated.value)
            ),
            isSyncMatter = isSyncMatter
        )
    }

    /**
     * Only the changed fields are examined. An empty diff gives an empty list, and keys other than
     * switches and rssi add nothing.
     */
    override suspend fun convertDeviceStatusToMqttStatusList(deviceId: String, diffStatus: Map<String, Any>, newStatus: Map<String, Any>): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()

        diffStatus.keys.forEach {
            // Each transform receives the whole diff map rather than the single value, and results
            // are appended in the diff map's key order.
            when (it) {
                "switches" -> mqttStatusList.addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                "rssi" -> mqttStatusList.add(transformRssiWebSocket2Mqtt(diffStatus))
            }
        }

        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(updateProperty: UpdateProperty, mqttStatus: MqttStatus): Map<String, Any?>? {
        return when (mqttStatus.capability) {
            // Only toggle has a reverse mapping here; rssi and any other capability give null.
            CapabilityMap.toggle.name -> transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            else -> {
                return null
            }
        }
    }
}
