/*
 * Bridges a two-outlet switch, exposing each outlet as its own toggle capability alongside rssi,
 * with the outlets told apart by component name. Device status changes are flattened into a list
 * of MQTT statuses. Incoming toggle statuses are converted back into a device status map.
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

class UIID7Converter: IEwelinkDeviceConverter {

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ):BridgeDeviceInformation{
        // Both toggle entries share one capability name and differ only by the name taken from
        // outlet1 and outlet2; because component is nullable, that name can be null.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "switch",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet1,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet2,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name,
                    permission = Permission.Updated.value
                ),
            ),
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        // A mutable list is used instead of mapNotNull because switches can yield several statuses
        // at once, which are added with addAll, while rssi adds exactly one.
        val mqttStatusList = mutableListOf<MqttStatus>()
        diffStatus.keys.forEach {
            // Keys other than switches and rssi hit return@forEach, which skips to the next key
            // rather than leaving the method; output order follows the key order of diffStatus.
            when (it) {
                "switches" -> mqttStatusList.addAll(
                    transformSwitchesWebSocket2Mqtt(
                        diffStatus
                    )
                )
                "rssi" -> mqttStatusList.add(
                    transformRssiWebSocket2Mqtt(
                        diffStatus
                    )
                )
                else -> return@forEach
            }
        }
        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Only toggle statuses become a device update, and the transform receives updateProperty
        // and mqttStatus to build it. rssi and other capabilities return null.
        return when(mqttStatus.capability){
            CapabilityMap.toggle.name ->
                transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            else -> null
        }
    }
}
