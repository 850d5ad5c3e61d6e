/*
 * Adapts a contact-sensor device whose "switch" status is reported as a contact capability,
 * alongside signal strength. Status flows one way only: changed keys become MqttStatus entries,
 * and incoming MqttStatus values are never turned into device writes.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchToContactWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID154Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "contactSensor",
            capabilities = listOf(
                ProfileCapability(CapabilityMap.contact.name, permission = Permission.Updated.value),
                ProfileCapability(CapabilityMap.rssi.name, permission = Permission.Updated.value)
            ),
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String, diffStatus: Map<String, Any>, newStatus: Map<String, Any>
    ): List<MqttStatus> {
        // mapNotNull keeps one status for each recognised diff key, in the diff's iteration order,
        // and drops every other key, so an empty or unrelated diff returns an empty list.
        return diffStatus.keys.mapNotNull { key ->
            when (key) {
                "switch" -> transformSwitchToContactWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                else -> null
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty, mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Returns null for every capability, which matches the profile, where contact and rssi
        // both carry only Updated permission.
        return null
    }

}
