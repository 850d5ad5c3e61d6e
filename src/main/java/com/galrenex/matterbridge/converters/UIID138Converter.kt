/*
 * Adapts a single-channel plug that advertises power and rssi. It maps a changed websocket
 * switches field to an MQTT power status, and maps an incoming MQTT power status back to a
 * switches update, using the update context. Other changed keys and other capabilities are
 * dropped. No state is kept between calls.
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

class UIID138Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(deviceEntity: DeviceEntity, isSyncMatter: Boolean): BridgeDeviceInformation {
        // Power can be updated and reported, while rssi is only reported. Neither entry has
        // settings or a component.
        val capabilities = listOf(
            ProfileCapability(CapabilityMap.power.name, null, null, Permission.UpdateUpdated.value),
            ProfileCapability(CapabilityMap.rssi.name, null, null, Permission.Updated.value),
        )
        // The device is described under the "plug" display category.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "plug",
            capabilities = capabilities,
            isSyncMatter = isSyncMatter
        )
    }

    /**
     * Only the switches and rssi keys of the diff produce statuses; each yields one status.
     */
    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val statusList = mutableListOf<MqttStatus>()
        diffStatus.keys.forEach { key ->
            val mqttStatus = when(key) {
                "switches" -> {
                    // The plug's switches field becomes a single power status, rather than one
                    // toggle per channel.
                    transformSwitches2PowerStateWebSocket2Mqtt(diffStatus)
                }
                "rssi" -> {
                    transformRssiWebSocket2Mqtt(diffStatus)
                }
                else -> null
            }
            // A null result comes only from keys outside the two handled cases, and it is skipped.
            if (mqttStatus != null) {
                statusList.add(mqttStatus)
            }
        }

        return statusList
    }

    /**
     * Only power is writable from MQTT; rssi and anything else return null.
     */
    override suspend fun convertMqttStatusToDeviceStatus(updateProperty: UpdateProperty, mqttStatus: MqttStatus): Map<String, Any?>? {
        return when(mqttStatus.capability) {
            CapabilityMap.power.name -> {
                // The transform also receives updateProperty, which it may use as context when
                // building the switches update.
                transformPowerToSwitchesMqtt2WebSocket(updateProperty, mqttStatus)
            }
            else -> {
                null
            }
        }
    }
}
