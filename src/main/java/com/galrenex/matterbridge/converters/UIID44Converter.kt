/*
 * Presents a dimmable light to the bridge: power and brightness use Permission.UpdateUpdated, and
 * signal strength uses Permission.Updated. Device status changes go out through
 * convertDeviceStatusToMqttStatusList, where each changed key maps to at most one MQTT status.
 * MQTT statuses come back through convertMqttStatusToDeviceStatus, but only for power and
 * brightness.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformBrightnessMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBrightnessWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID44Converter : IEwelinkDeviceConverter {

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean,
    ): BridgeDeviceInformation {
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "light",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.power.name,
                    permission = Permission.UpdateUpdated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.brightness.name,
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
        // Keys other than switch, brightness and rssi become null and are dropped. Example: a diff
        // with switch and brightness yields two statuses in diffStatus's key order, and an empty
        // diff yields an empty list.
        return diffStatus.keys.mapNotNull {
            when (it) {
                "switch" -> transformSwitchWebSocket2Mqtt(diffStatus)
                "brightness" -> transformBrightnessWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                else -> null
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus,
    ): Map<String, Any?>? {
        // Only the two UpdateUpdated capabilities are handled, and each transform takes just the
        // status. rssi and unknown capabilities return null.
        return when (mqttStatus.capability) {
            CapabilityMap.power.name -> transformPowerMqtt2WebSocket(mqttStatus)
            CapabilityMap.brightness.name -> transformBrightnessMqtt2WebSocket(mqttStatus)
            else -> null
        }
    }
}
