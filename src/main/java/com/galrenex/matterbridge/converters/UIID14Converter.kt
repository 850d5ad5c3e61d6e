/*
 * Describes a single-channel switch as a bridge profile with one power capability and rssi, and
 * converts status both ways. Device changes keyed "switch" or "rssi" become MqttStatus entries. An
 * incoming power status becomes a device field map. The class has no fields, so calls are
 * independent of each other.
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

class UIID14Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Only one controllable capability is declared here, power with UpdateUpdated. rssi is
        // registered with Permission.Updated.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "switch",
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
        return mutableListOf<MqttStatus>().apply {
            // Each recognised key adds at most one entry. For {"switch": …, "other": …}, "switch"
            // yields one status and "other" takes the else branch and adds nothing. An empty
            // diffStatus gives an empty list.
            diffStatus.keys.forEach { key ->
                val result = when (key) {
                    "switch" -> {
                        // The key is "switch", singular, and the full diffStatus is handed to the
                        // transform.
                        transformSwitchWebSocket2Mqtt(diffStatus)
                    }

                    "rssi" -> {
                        transformRssiWebSocket2Mqtt(diffStatus)
                    }

                    else -> {
                        null
                    }
                }
                // This drops the null from the else branch, and also any null a transform returns,
                // so the list never holds null.
                result?.let {
                    add(it)
                }
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        return when (mqttStatus.capability) {
            CapabilityMap.power.name -> {
                // Only the status is passed here, and updateProperty is not used for power.
                transformPowerMqtt2WebSocket(mqttStatus)
            }

            else -> null
        }
    }
}
