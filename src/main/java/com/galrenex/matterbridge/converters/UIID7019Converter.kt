/*
 * Describes a water leak detector with battery and signal-strength capabilities and converts its
 * changed fields into MQTT statuses; incoming MQTT statuses always map to null, so nothing is sent
 * back to the device.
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

class UIID7019Converter: IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(deviceEntity: DeviceEntity, isSyncMatter: Boolean): BridgeDeviceInformation {
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            capabilities = listOf(
                ProfileCapability(capability = CapabilityMap.waterLeak.name, permission = Permission.Updated.value),
                ProfileCapability(capability = CapabilityMap.battery.name, permission = Permission.Updated.value),
                ProfileCapability(capability = CapabilityMap.rssi.name, permission = Permission.Updated.value)
            ),
            displayCategory = "waterLeakDetector",
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        // Battery and rssi are read from the diff, but the water status comes from newStatus and
        // is emitted only when trigTime is in the diff. Each new trigger therefore reports the
        // current leak state even if that state did not itself change. Keys not matched here,
        // including a water field changing without trigTime, produce nothing, and an empty diff
        // gives an empty list.
        return diffStatus.keys.mapNotNull { key ->
            when (key) {
                "battery" -> {
                    transformBatteryWebSocket2Mqtt(diffStatus)
                }
                "rssi" -> {
                    transformRssiWebSocket2Mqtt(diffStatus)
                }
                "trigTime" -> {
                    transformWaterWebSocket2Mqtt(newStatus)
                }
                else -> null
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // All three capabilities carry the Updated permission, and every incoming status returns
        // null whatever its capability.
        return null
    }
}
