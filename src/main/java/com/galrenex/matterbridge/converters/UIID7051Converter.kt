/*
 * Describes an occupancy sensor with illumination and signal strength to the bridge, and converts
 * its reported status changes into updates for those capabilities. Occupancy and rssi are declared
 * Updated, while illumination is declared UpdatedConfigure. No bridge command is converted back,
 * since convertMqttStatusToDeviceStatus returns null for every input.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformHumanToOccupancyWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformIlluminationWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID7051Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "occupancySensor",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.occupancy.name,
                    permission = Permission.Updated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.illumination.name,
                    permission = Permission.UpdatedConfigure.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name,
                    permission = Permission.Updated.value,
                )
            ), isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String, diffStatus: Map<String, Any>, newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()
        for (k in diffStatus.keys) {
            // A change under "trigTime" drives the occupancy update and is converted from
            // newStatus rather than diffStatus, so the transform can read the full current state.
            // Rssi and illumination are converted from the diff map. For example, a diff holding
            // "trigTime" and "rssi" yields two statuses in the diff's key order.
            val mqttStatus = when (k) {
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                "trigTime" -> transformHumanToOccupancyWebSocket2Mqtt(newStatus)
                "illumination" -> transformIlluminationWebSocket2Mqtt(diffStatus)
                else -> null
            }

            // Any other key gives null here and is dropped.
            mqttStatus?.let { mqttStatusList.add(it) }
        }

        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty, mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        return null
    }
}
