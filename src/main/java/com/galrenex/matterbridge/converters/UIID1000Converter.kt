/*
 * Converts a single-key button for the MQTT side. Its profile is built once from its DeviceEntity,
 * and each later websocket status diff is turned into a list of MQTT status entries. Every
 * capability is declared with Permission.Updated, and the MQTT-to-device direction yields null.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformKeyWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID1000Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Declares the device as a "button" with press, battery and rssi, in that order, and
        // passes isSyncMatter through unchanged.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity, displayCategory = "button", capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.press.name, permission = Permission.Updated.value
                ),  // KEY
                ProfileCapability(
                    capability = CapabilityMap.battery.name, permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name, permission = Permission.Updated.value
                )
            ), isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>,
    ): List<MqttStatus> {
        // trigTime is converted from newStatus, while battery and rssi are converted from
        // diffStatus.
        val mqttStatus = arrayListOf<MqttStatus>()
        // Each changed key adds at most one entry, in diffStatus iteration order, and unlisted
        // keys are dropped. For example, a diff with battery, rssi and online yields two entries.
        diffStatus.keys.forEach { key ->
            when (key) {
                "battery" -> mqttStatus.add(transformBatteryWebSocket2Mqtt(diffStatus))
                "rssi" -> mqttStatus.add(transformRssiWebSocket2Mqtt(diffStatus))
                "trigTime" -> mqttStatus.add(
                    transformKeyWebSocket2Mqtt(newStatus)
                )
            }
        }
        return mqttStatus
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty, mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Always returns null, so no MQTT update is mapped back to a device status for this type.
        return null
    }
}
