/*
 * Converts a three-key button. The profile lists three multiPress capabilities named key1, key2
 * and key3, followed by battery and rssi, for five in all. Status diffs are turned into MQTT
 * entries key by key, and a trigTime change is converted from newStatus by
 * transformKeyAndOutletWebSocket2Mqtt. The reverse direction, MQTT to device status, always
 * returns null.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformKeyAndOutletWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID1003Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Passes "button" as the display category and isSyncMatter as given. Each of the five
        // capabilities uses Permission.Updated.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity, displayCategory = "button", capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.multiPress.name,
                    name = CapabilityMap.multiPress.component?.key1,
                    permission = Permission.Updated.value
                ),  // KEY 1
                ProfileCapability(
                    capability = CapabilityMap.multiPress.name,
                    name = CapabilityMap.multiPress.component?.key2,
                    permission = Permission.Updated.value
                ),  // KEY 2
                ProfileCapability(
                    capability = CapabilityMap.multiPress.name,
                    name = CapabilityMap.multiPress.component?.key3,
                    permission = Permission.Updated.value
                ),  // KEY 3
                ProfileCapability(
                    capability = CapabilityMap.battery.name, permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name, permission = Permission.Updated.value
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
        // Entries are appended in the iteration order of diffStatus keys. Nothing is deduplicated,
        // but each key appears once in a map, so each key yields at most one entry.
        val mqttStatus = arrayListOf<MqttStatus>()
        // Only battery, rssi and trigTime are converted. A diff of trigTime and battery yields two
        // entries: battery comes from diffStatus, and the key entry comes from newStatus.
        diffStatus.keys.forEach { key ->
            when (key) {
                "battery" -> mqttStatus.add(transformBatteryWebSocket2Mqtt(diffStatus))
                "rssi" -> mqttStatus.add(transformRssiWebSocket2Mqtt(diffStatus))
                "trigTime" -> mqttStatus.add(
                    transformKeyAndOutletWebSocket2Mqtt(newStatus)
                )
            }
        }
        // The list may be empty if no recognised key changed.
        return mqttStatus
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Returns null for every update, so this type defines no mapping from MQTT status to
        // device status.
        return null
    }
}
