/*
 * Describes a three-outlet switch to the bridge and translates its status in both directions. The
 * profile lists one writable toggle per outlet plus an rssi that only reports. Changed device keys
 * become MQTT statuses, and MQTT toggle commands become device status maps. The three methods
 * share no state, so they can be called in any order.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformToggleMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchesWebSocket2Mqtt
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID162Converter : IEwelinkDeviceConverter {
    /**
     * Builds the profile from the entity. outlet1 to outlet3 each get a toggle capability that can
     * be both updated and reported, while rssi only reports.
     */
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ) =
        ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "switch",
            capabilities = listOf(
                ProfileCapability(
                    CapabilityMap.toggle.name, name = CapabilityMap.toggle.component?.outlet1,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    CapabilityMap.toggle.name, name = CapabilityMap.toggle.component?.outlet2,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    CapabilityMap.toggle.name, name = CapabilityMap.toggle.component?.outlet3,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    CapabilityMap.rssi.name, permission = Permission.Updated.value
                )
            ),
            isSyncMatter = isSyncMatter
        )

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val list = mutableListOf<MqttStatus>()

        // Only keys that changed are visited. Keys other than switches and rssi are skipped, so an
        // empty diff yields an empty list.
        diffStatus.keys.forEach { property ->
            when (property) {
                "switches" -> {
                    // Each transform receives the whole diff rather than just this key's value.
                    // Switches can yield several statuses, and addAll adds them all in one step.
                    list.addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                }

                "rssi" -> {
                    list.add(transformRssiWebSocket2Mqtt(diffStatus))
                }
            }
        }

        return list
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Only toggle commands are translated; any other capability, rssi included, yields null.
        val property = when (mqttStatus.capability) {
            CapabilityMap.toggle.name -> {
                transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            }

            else -> null
        }

        return property
    }
}
