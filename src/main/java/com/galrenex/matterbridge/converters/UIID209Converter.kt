/*
 * Adapts a switch device type with a single power state between its status map and the bridge's
 * MQTT model, in both directions. The profile built through ConverterUtils gives power
 * Permission.UpdateUpdated and rssi Permission.Updated. Changed status keys become MqttStatus
 * values. A power MqttStatus is turned back into a device status map, and nothing is stored
 * between calls.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerToSwitchesMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitches2PowerStateWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

internal class UIID209Converter : IEwelinkDeviceConverter {
    /**
     * Reports the device under the switch category; isSyncMatter is passed through to
     * ConverterUtils as given.
     */
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean,
    ): BridgeDeviceInformation =
        ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "switch",
            capabilities =
                listOf(
                    ProfileCapability(
                        capability = CapabilityMap.power.name,
                        permission = Permission.UpdateUpdated.value,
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
            // A changed switches entry becomes one power-state status built from diffStatus, and
            // rssi likewise becomes one status. Any other key gives null and is dropped by
            // mapNotNull, so an empty or unrelated diff yields an empty list.
            when (it) {
                "switches" -> transformSwitches2PowerStateWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                else -> null
            }
        }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus,
    ): Map<String, Any?>? =
        when (mqttStatus.capability) {
            // Only power is translated back; rssi and every other capability yield null.
            CapabilityMap.power.name ->
                transformPowerToSwitchesMqtt2WebSocket(
                    updateProperty = updateProperty,
                    mqttStatus = mqttStatus,
                )
            else -> null
        }
}
