/*
 * Maps a two-outlet switch between its stored entity, websocket status maps and MQTT statuses. The
 * profile lists the toggle capability twice, once per outlet name, plus rssi. A switches diff can
 * expand into several MQTT statuses, and only toggle statuses are turned back into device status
 * maps. The class holds no fields, so calls are independent.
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

class UIID7029Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation =
        ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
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
                )
            ),
            isSyncMatter = isSyncMatter
        )

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val res = mutableListOf<MqttStatus>()
        // The switches transform returns a collection, so addAll may append several statuses for a
        // single key. Every transform gets the whole diffStatus, and keys other than switches and
        // rssi are skipped.
        diffStatus.keys.forEach { key ->
            when (key) {
                "switches" -> {
                    res.addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                }

                "rssi" -> {
                    // The rssi result goes into a list of non-null MqttStatus, so each rssi key
                    // adds exactly one status and needs no null filter.
                    res.add(transformRssiWebSocket2Mqtt(diffStatus))
                }
            }
        }

        return res
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        var res: Map<String, Any?>? = null
        when (mqttStatus.capability) {
            // Both outlets share the toggle capability name, so matching here does not tell them
            // apart. transformToggleMqtt2WebSocket receives updateProperty and mqttStatus to build
            // the map, and every other capability returns null.
            CapabilityMap.toggle.name -> {
                res = transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            }
        }
        return res
    }
}
