/*
 * Maps a one-channel switch device between its stored entity, its websocket status maps and MQTT
 * statuses. The profile exposes power with UpdateUpdated permission and rssi with Updated
 * permission. Changed status keys become MQTT statuses, and only power statuses travel back as
 * device status maps. The class has no fields, so its methods are independent and can be called in
 * any order.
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

class UIID7028Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation =
        ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "switch",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.power.name,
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
        // Each changed key is handled on its own, and the transform receives the whole diffStatus
        // map, not just that key's value. Keys other than switches and rssi produce nothing, so a
        // diff of {switches, voltage} gives at most one status.
        diffStatus.keys.forEach { key ->
            var mqttStatus: MqttStatus? = null
            when (key) {
                "switches" -> {
                    mqttStatus = transformSwitches2PowerStateWebSocket2Mqtt(diffStatus)
                }

                "rssi" -> {
                    mqttStatus = transformRssiWebSocket2Mqtt(diffStatus)
                }
            }
            // Only non-null results are kept. The list can therefore be shorter than the number of
            // handled keys, and it is empty for an empty diff. Output order follows the key order
            // of diffStatus.
            mqttStatus?.let { res.add(it) }
        }

        return res
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        var res: Map<String, Any?>? = null
        // Every capability except power, rssi included, leaves res null, and that null is returned
        // to mean no device change.
        when (mqttStatus.capability) {
            CapabilityMap.power.name -> {
                res = transformPowerToSwitchesMqtt2WebSocket(updateProperty, mqttStatus)
            }
        }
        return res
    }
}
