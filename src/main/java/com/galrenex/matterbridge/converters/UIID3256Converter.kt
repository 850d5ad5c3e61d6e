/*
 * Bridges a three-channel switch between device status maps and MQTT. The entity description lists
 * one writable toggle capability per outlet name, plus a report-only rssi. Status diffs become
 * MQTT statuses, and a switches change can produce several at once. MQTT toggle commands are
 * converted back into a device status map. No state is kept between calls.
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

class UIID3256Converter: IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // The three toggle entries share one capability name and differ only in their name field.
        // That field is read from CapabilityMap.toggle.component with a safe call, so it is null
        // when that component is null.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "switch",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet1 ,
                    permission = Permission.UpdateUpdated.value),
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet2 ,
                    permission = Permission.UpdateUpdated.value),
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet3 ,
                    permission = Permission.UpdateUpdated.value),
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
        val mqttStatusList = mutableListOf<MqttStatus>()
        // Unlike the converters that map each key to one status, a switches change adds a whole
        // collection through addAll, while rssi adds exactly one status. Keys other than these two
        // add nothing, and an empty diff gives an empty list.
        diffStatus.keys.forEach{
            when(it){
                "rssi" -> {
                    // transformRssiWebSocket2Mqtt returns a non-null status here, since it is
                    // added directly to a list of MqttStatus.
                    mqttStatusList.add(transformRssiWebSocket2Mqtt(diffStatus))
                }
                "switches" -> {
                    mqttStatusList.addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                }
            }
        }
        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Only toggle can be written back; rssi and any other capability give null. The toggle
        // transform receives updateProperty together with the status.
        return when(mqttStatus.capability){
            CapabilityMap.toggle.name -> transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            else -> null
        }
    }

}
