/*
 * Describes a smoke sensor to the bridge and converts its reported status changes into smoke,
 * battery and signal-strength updates. All three capabilities are declared with Updated
 * permission. convertMqttStatusToDeviceStatus returns null for every input, so this type has no
 * command path from the bridge to the device.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSmokeWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID7044Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "smokeSensor",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.smoke.name,
                    permission = Permission.Updated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.battery.name,
                    permission = Permission.Updated.value,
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
        // Battery and rssi are converted from the diff alone. A change under "trigTime" converts
        // smoke state from newStatus, so that transform sees the device's full current state, not
        // only the keys that changed.
        for (k in diffStatus.keys) {
            val mqttStatus = when (k) {
                "battery" -> transformBatteryWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                "trigTime" -> transformSmokeWebSocket2Mqtt(newStatus)
                else -> null
            }

            // Keys other than the three handled above give null and are left out, so an unrelated
            // diff produces an empty list.
            mqttStatus?.let { mqttStatusList.add(it) }
        }

        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty, mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Returns null whatever capability arrives.
        return null
    }
}
