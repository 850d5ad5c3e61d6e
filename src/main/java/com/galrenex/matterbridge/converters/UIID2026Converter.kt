/*
 * Adapts a device type that reports motion, battery and signal strength to the bridge's MQTT
 * model, in one direction only. convertDeviceEntityToMqttInformation builds the device profile
 * through ConverterUtils. convertDeviceStatusToMqttStatusList turns each changed status key into
 * at most one MqttStatus. MQTT statuses coming back are never turned into device status, and the
 * class keeps no state between calls.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformMotionWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

internal class UIID2026Converter : IEwelinkDeviceConverter {
    /**
     * Declares the device under the motionSensor category with three capabilities, each with
     * Permission.Updated; isSyncMatter is handed to ConverterUtils unchanged.
     */
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean,
    ): BridgeDeviceInformation =
        ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "motionSensor",
            capabilities =
                listOf(
                    ProfileCapability(
                        capability = CapabilityMap.motion.name,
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

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>,
    ): List<MqttStatus> =
        diffStatus.keys.mapNotNull {
            // Results follow the key order of diffStatus, and an empty diff gives an empty list.
            // trigTime is the only key whose status is built from newStatus rather than
            // diffStatus. Any unlisted key maps to null, which mapNotNull drops.
            when (it) {
                "trigTime" -> transformMotionWebSocket2Mqtt(newStatus = newStatus)
                "battery" -> transformBatteryWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                else -> null
            }
        }

    /**
     * Returns null for every property and status, so no MQTT status is translated into a device
     * status for this type.
     */
    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus,
    ): Map<String, Any?>? = null
}
