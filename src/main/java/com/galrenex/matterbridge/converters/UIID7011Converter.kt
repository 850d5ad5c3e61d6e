/*
 * Converts a two-outlet switch between its stored record and MQTT statuses. The profile declares
 * the toggle capability twice, once per outlet component, plus report-only rssi. A switches change
 * can produce several statuses while rssi produces one. Toggle commands are turned back into
 * device status, with the UpdateProperty passed along.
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

class UIID7011Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Both toggle entries share the same capability name and differ only in name, taken from
        // the toggle component's outlet1 and outlet2. If component is null, both names are null.
        val capabilities = listOf(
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
                capability = CapabilityMap.rssi.name,
                permission = Permission.Updated.value,
            ),
        )

        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "switch",
            capabilities = capabilities,
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()
        // switches uses addAll because one diff entry can yield several statuses, such as a change
        // on both outlets. rssi adds a single status.
        diffStatus.keys.forEach { key ->
            when (key) {
                "switches" -> mqttStatusList.addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                "rssi" -> mqttStatusList.add(transformRssiWebSocket2Mqtt(diffStatus))
            }
        }
        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Unlike the other converters, toggle conversion also receives updateProperty. Any
        // capability other than toggle, such as rssi, returns null.
        if (mqttStatus.capability == CapabilityMap.toggle.name) return transformToggleMqtt2WebSocket(
            updateProperty,
            mqttStatus
        )
        return null
    }
}
