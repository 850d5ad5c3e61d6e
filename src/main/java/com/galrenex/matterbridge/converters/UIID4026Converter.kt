/*
 * Describes a water leak detector to the bridge and turns its status changes into MQTT statuses.
 * convertDeviceEntityToMqttInformation declares a profile with water leak, battery and signal
 * strength, each with Permission.Updated. convertDeviceStatusToMqttStatusList then maps the
 * changed status keys onto those capabilities. The reverse direction, from MQTT to device status,
 * yields nothing for this device.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformWaterWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID4026Converter : IEwelinkDeviceConverter {

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean,
    ): BridgeDeviceInformation {
        // Each capability appears once, so no entry sets a name, unlike the per-outlet toggle
        // entries in the multi-outlet converters.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "waterLeakDetector",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.waterLeak.name,
                    permission = Permission.Updated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.battery.name,
                    permission = Permission.Updated.value,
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
        // Walks only the keys that changed, in diffStatus's iteration order. Unmatched keys return
        // null and mapNotNull drops them, so an empty diff gives an empty list. Example: keys
        // battery, rssi and lock give two statuses, battery then rssi.
        return diffStatus.keys.mapNotNull {
            when (it) {
                "battery" -> transformBatteryWebSocket2Mqtt(diffStatus)
                "trigTime" -> transformWaterWebSocket2Mqtt(newStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                else -> null
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus,
    ): Map<String, Any?>? {
        // Returns null for every input, since no capability in the profile above uses
        // Permission.UpdateUpdated.
        return null
    }
}
