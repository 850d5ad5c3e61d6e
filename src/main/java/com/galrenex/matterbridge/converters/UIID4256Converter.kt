/*
 * Presents a four-outlet device as a switch and converts both ways between its status and MQTT
 * statuses. The profile has one toggle capability per outlet, told apart by name, plus signal
 * strength. The status converter expands the switches key into several statuses. The command
 * converter routes toggle statuses back into device parameters. Toggle is the only capability with
 * Permission.UpdateUpdated, and it is also the only one converted back.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformToggleMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchesWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID4256Converter : IEwelinkDeviceConverter {

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean,
    ): BridgeDeviceInformation {
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "switch",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet1,
                    permission = Permission.UpdateUpdated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet2,
                    permission = Permission.UpdateUpdated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet3,
                    permission = Permission.UpdateUpdated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet4,
                    permission = Permission.UpdateUpdated.value,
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
        // Uses a loop with addAll rather than mapNotNull, because the switches transform returns a
        // collection that can hold several statuses, while rssi adds exactly one. Other keys are
        // ignored, so an empty diff returns an empty list.
        val list = mutableListOf<MqttStatus>()
        for (param in diffStatus.keys) {
            when (param) {
                "switches" -> list.addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                "rssi" -> list.add(transformRssiWebSocket2Mqtt(diffStatus))
            }
        }
        return list
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus,
    ): Map<String, Any?>? {
        return when (mqttStatus.capability) {
            // The toggle transform also gets updateProperty, unlike the single-argument power and
            // brightness transforms in UIID44Converter. rssi and any other capability give null.
            CapabilityMap.toggle.name -> transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            else -> null
        }
    }
}
