/*
 * Adapts a switch device whose state is held under a "switches" key but is exposed as a single
 * power capability plus rssi. Changed keys flow out through convertDeviceStatusToMqttStatusList. A
 * power command flows back through convertMqttStatusToDeviceStatus and becomes a switches write.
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

class UIID160Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "switch",
            capabilities = listOf(
                ProfileCapability(
                    CapabilityMap.power.name,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(CapabilityMap.rssi.name, permission = Permission.Updated.value)
            ),
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String, diffStatus: Map<String, Any>, newStatus: Map<String, Any>
    ): List<MqttStatus> {
        // Yields at most one status for each diff key: "switches" becomes a single power-state
        // entry, and keys other than "switches" and "rssi" are dropped, so an empty diff gives an
        // empty list.
        return diffStatus.keys.mapNotNull { key ->
            when (key) {
                "switches" -> transformSwitches2PowerStateWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                else -> null
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty, mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Power is the only capability turned into a device map, and updateProperty is passed to
        // its converter along with the status; every other capability returns null.
        return when (mqttStatus.capability) {
            CapabilityMap.power.name -> transformPowerToSwitchesMqtt2WebSocket(
                updateProperty, mqttStatus
            )

            else -> null
        }
    }
}
