/*
 * Describes the device to the bridge as a switch with power and rssi capabilities and translates
 * its state between device status maps and MQTT statuses. Changes reported by the device become
 * one status per known key. Only power statuses coming from MQTT are turned back into a device
 * status map. No state is kept between calls.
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

class UIID6Converter  : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // The profile string goes to ConverterUtils as displayCategory. It is the only thing that
        // separates this description from the plug one in UIID5Converter.
        val profile = "switch"

        val capabilities: Array<ProfileCapability> = arrayOf(
            ProfileCapability(
                capability = CapabilityMap.power.name,
                permission = Permission.UpdateUpdated.value
            ),
            ProfileCapability(
                capability = CapabilityMap.rssi.name,
                permission = Permission.Updated.value
            )
        )

        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = profile,
            capabilities = capabilities.toList(),
            isSyncMatter = isSyncMatter
        )
    }


    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStates = mutableListOf<MqttStatus>()
        // switch and rssi are read from diffStatus because the key being iterated is guaranteed to
        // be there. Other keys map to null and are dropped, so diff {rssi:-55} gives one rssi
        // status and an empty diff gives an empty list. The order follows the map's key iteration
        // order.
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
    ): Map<String, Any?>? = when (mqttStatus.capability) {
        CapabilityMap.power.name -> {
            transformPowerMqtt2WebSocket(mqttStatus)
        }

        else -> {
            null
        }
    }
}
