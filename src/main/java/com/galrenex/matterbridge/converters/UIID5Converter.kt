/*
 * Describes the device to the bridge as a plug with power and rssi capabilities and converts its
 * state between device status maps and MQTT statuses. The three methods are independent and keep
 * no state. power is the only capability translated back from MQTT into a device status map.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID5Converter  : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // The capability list matches the one in UIID6Converter. Only the displayCategory value
        // "plug" differs.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "plug",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.power.name,
                    permission = Permission.UpdateUpdated.value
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
        val mqttStates = mutableListOf<MqttStatus>()
        // Each changed key is mapped on its own: switch and rssi each produce one status read from
        // diffStatus, and any other key gives null, which is skipped. Example: diff {switch:"on",
        // rssi:-60, plus an unrelated key} gives two statuses in the map's key order. An empty
        // diff gives an empty list.
        for (key in diffStatus.keys) {
            val state: MqttStatus? = when (key) {
                "switch" -> transformSwitchWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                else -> null
            }

            if (state != null) {
                mqttStates.add(state)
            }
        }
        return mqttStates
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // rssi is declared with Permission.Updated and has no branch here, so, like every
        // capability except power, it yields null.
        return when (mqttStatus.capability) {
            CapabilityMap.power.name -> {
                transformPowerMqtt2WebSocket(mqttStatus)
            }

            else -> {
                null
            }
        }
    }
}
