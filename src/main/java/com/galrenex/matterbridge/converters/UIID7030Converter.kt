/*
 * Maps a three-outlet switch between its stored entity, websocket status maps and MQTT statuses.
 * The profile declares one toggle entry per outlet, named outlet1 to outlet3, followed by rssi.
 * Changed switches and rssi keys become MQTT statuses, and a toggle status is the only kind turned
 * back into a device status map. There are no fields, so each call stands alone.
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

class UIID7030Converter : IEwelinkDeviceConverter {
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
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet3,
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
        // For a diff such as {switches, rssi}, the result holds whatever the switches transform
        // returns, followed by one rssi status, in diffStatus key order. Unrecognised keys add
        // nothing, and an empty diff returns an empty list.
        diffStatus.keys.forEach { key ->
            when (key) {
                "switches" -> {
                    res.addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                }

                "rssi" -> {
                    // transformRssiWebSocket2Mqtt yields a non-null MqttStatus here, because the
                    // list type rejects null.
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
            // All three outlets arrive under the same toggle capability name and take this one
            // branch. Any other capability, such as rssi, returns null.
            CapabilityMap.toggle.name -> {
                res = transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            }
        }
        return res
    }
}
