/*
 * Describes a four-outlet switch for the bridge and converts its state between the device's fields
 * and MQTT statuses. The first method lists four toggle capabilities and one for signal strength,
 * the second walks the changed fields and emits MQTT statuses, and the third maps an incoming
 * toggle status to a device update. No fields are kept, so each call stands alone.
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

class UIID7013Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(deviceEntity: DeviceEntity, isSyncMatter: Boolean): BridgeDeviceInformation {
        // Outlets one to four share the toggle capability and differ only in name, taken from the
        // toggle component through a safe call, so a missing component leaves the name null. Only
        // rssi is listed with the Updated permission; every toggle uses UpdateUpdated.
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
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet4,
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

        // A switches change can add several statuses at once through addAll, while an rssi change
        // adds exactly one. When a diff holds both keys, the statuses follow the diff's key
        // iteration order.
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
        // Only toggle statuses become device updates; everything else, signal strength included,
        // returns null.
        return when(mqttStatus.capability) {
            CapabilityMap.toggle.name -> {
                transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            }
            else -> { null }
        }
    }
}
