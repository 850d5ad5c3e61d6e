/*
 * Describes a three-outlet switch to the bridge and translates its state in both directions.
 * convertDeviceEntityToMqttInformation advertises three toggle capabilities and a signal-strength
 * capability, convertDeviceStatusToMqttStatusList turns changed device fields into MQTT statuses,
 * and convertMqttStatusToDeviceStatus turns an incoming toggle status back into a device update.
 * The class holds no state, so its methods can be called in any order.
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

class UIID7012Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(deviceEntity: DeviceEntity, isSyncMatter: Boolean): BridgeDeviceInformation {
        // Each outlet is a separate toggle entry named by the toggle component's outlet field; the
        // safe call leaves the name null when the toggle entry has no component. Toggles carry
        // UpdateUpdated while rssi carries Updated, and only toggle statuses are accepted back in
        // convertMqttStatusToDeviceStatus.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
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
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet3,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name,
                    permission = Permission.Updated.value
                )
            ),
            displayCategory = "switch",
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()

        // Only keys present in the diff are visited, so an empty diff returns an empty list, and
        // keys other than switches and rssi are ignored. Each helper receives the whole diff map,
        // not just its own entry.
        diffStatus.keys.forEach { key ->
            when(key) {
                "switches" -> {
                    mqttStatusList.addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                }
                "rssi" -> {
                    mqttStatusList.add(transformRssiWebSocket2Mqtt(diffStatus))
                }
            }
        }

        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Any capability other than toggle, including rssi, yields null, so the caller gets no
        // device update.
        return when(mqttStatus.capability) {
            CapabilityMap.toggle.name -> {
                transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            }
            else -> { null }
        }
    }
}
