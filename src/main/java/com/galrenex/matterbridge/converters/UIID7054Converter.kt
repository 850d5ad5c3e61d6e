/*
 * Describes a metered switch to the bridge and converts between its device-side keys and the
 * power, current, voltage, electric power and signal-strength capabilities. Device state changes
 * enter through convertDeviceStatusToMqttStatusList, which turns each changed key into a
 * capability update. Bridge commands enter through convertMqttStatusToDeviceStatus, where only
 * power is converted back. Unlike the light converter, on/off state here is carried under the
 * "switches" key, and the reverse transform also receives the UpdateProperty.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerToSwitchesMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformCurrentWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformPowerToElectricPowerWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitches2PowerStateWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformVoltageWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID7054Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Only power carries UpdateUpdated, and the measurements and rssi carry Updated. This
        // matches power being the only capability with a reverse conversion below.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "switch",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.power.name,
                    permission = Permission.UpdateUpdated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.electricCurrent.name,
                    permission = Permission.Updated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.voltage.name,
                    permission = Permission.Updated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.electricPower.name,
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
        for (k in diffStatus.keys) {
            // "switches" becomes the power capability and "power" becomes electricPower, so the
            // two keys must not be swapped. Each transform receives the whole diff map; for
            // example, a diff of {"voltage": ..., "current": ...} gives two statuses in that key
            // order.
            val mqttStatus = when (k) {
                "switches" -> transformSwitches2PowerStateWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                "power" -> transformPowerToElectricPowerWebSocket2Mqtt(diffStatus)
                "voltage" -> transformVoltageWebSocket2Mqtt(diffStatus)
                "current" -> transformCurrentWebSocket2Mqtt(diffStatus)
                else -> null
            }

            // Unrecognised keys give null and are skipped, so an empty or unrelated diff returns
            // an empty list.
            mqttStatus?.let { mqttStatusList.add(it) }
        }

        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty, mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        return when (mqttStatus.capability) {
            CapabilityMap.power.name -> {
                // This is the only transform here that gets updateProperty as well as the status,
                // so it has the incoming update request and not just the capability value.
                transformPowerToSwitchesMqtt2WebSocket(updateProperty, mqttStatus)
            }

            else -> {
                null
            }
        }
    }
}
