/*
 * Presents one device type to the bridge as an illumination sensor with battery and
 * signal-strength reporting. The profile lists illumination with UpdatedConfigure and the other
 * two capabilities with Updated. convertDeviceStatusToMqttStatusList maps each changed key to one
 * MQTT status through a ws2mqtt transform, all of them reading diffStatus.
 * convertMqttStatusToDeviceStatus returns null for any input, so nothing is written back to the
 * device.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformIlluminationWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID7041Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "illuminationSensor",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.illumination.name,
                    permission = Permission.UpdatedConfigure.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.battery.name,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name,
                    permission = Permission.Updated.value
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
        // Each recognised key in diffStatus adds exactly one status. For example, the diff
        // {"illumination": 300, "rssi": -60} yields two statuses, in the order the map returns its
        // keys.
        val result = mutableListOf<MqttStatus>()
        for (key in diffStatus.keys) {
            val statusCapability = when (key) {
                "battery" -> {
                    transformBatteryWebSocket2Mqtt(diffStatus)
                }

                "illumination" -> {
                    transformIlluminationWebSocket2Mqtt(diffStatus)
                }

                "rssi" -> {
                    transformRssiWebSocket2Mqtt(diffStatus)
                }

                else -> null
            }
            // The else branch yields null for keys this sensor does not report, and those keys are
            // left out of the result.
            statusCapability?.let {
                result.add(it)
            }
        }

        return result
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // MQTT statuses are never turned into a device status here, whatever the capability.
        return null
    }
}
