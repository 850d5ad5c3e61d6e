/*
 * Describes a four-outlet plug to the bridge and translates between its status and MQTT statuses.
 * Its profile holds four toggle entries, one per outlet name, and an rssi entry with
 * Permission.Updated. Incoming switches changes fan out into several statuses, while an rssi
 * change gives one. Toggle statuses coming back from MQTT are turned into device parameters. Apart
 * from the plug display category, it matches UIID4256Converter.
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

class UIID4Converter : IEwelinkDeviceConverter {

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean,
    ): BridgeDeviceInformation {
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "plug",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet1,
                    permission = Permission.UpdateUpdated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet2,
                    permission = Permission.UpdateUpdated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet3,
                    permission = Permission.UpdateUpdated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet4,
                    permission = Permission.UpdateUpdated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name,
                    permission = Permission.Updated.value,
                ),
            ),
            isSyncMatter = isSyncMatter,
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>,
    ): List<MqttStatus> {
        // Builds a mutable list because the switches transform returns a collection that is added
        // whole. Any other key adds nothing, so an empty or unrelated diff returns an empty list.
        val list = mutableListOf<MqttStatus>()
        for (param in diffStatus.keys) {
            when (param) {
                "switches" -> list.addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                "rssi" -> list.add(transformRssiWebSocket2Mqtt(diffStatus))
            }
        }
        return list
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus,
    ): Map<String, Any?>? {
        return when (mqttStatus.capability) {
            // updateProperty is passed along with the status. Any capability other than toggle,
            // including rssi, gives null.
            CapabilityMap.toggle.name -> transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            else -> null
        }
    }
}
