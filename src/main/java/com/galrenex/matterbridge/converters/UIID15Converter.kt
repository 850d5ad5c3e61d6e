/*
 * Adapts a switch device that also reports temperature and humidity readings. Changed status keys
 * map one-to-one onto MqttStatus entries. The only inbound path is the power capability, which is
 * converted with help from updateProperty. The profile, the outbound key mapping and the inbound
 * dispatch do not depend on each other, and the class holds no state.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformTHSPowerMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformCurrentHumidityWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformCurrentTemperatureWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID15Converter : IEwelinkDeviceConverter {

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Declares power as UpdateUpdated, temperature and humidity as UpdatedConfigure, and rssi
        // as Updated; displayCategory is "switch" even though the device also reports readings.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "switch",
            capabilities = listOf(
                ProfileCapability(
                    CapabilityMap.power.name,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    CapabilityMap.temperature.name,
                    permission = Permission.UpdatedConfigure.value
                ),
                ProfileCapability(
                    CapabilityMap.humidity.name,
                    permission = Permission.UpdatedConfigure.value
                ),
                ProfileCapability(CapabilityMap.rssi.name, permission = Permission.Updated.value)
            ),
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String, diffStatus: Map<String, Any>, newStatus: Map<String, Any>
    ): List<MqttStatus> {
        // Each recognised key passes the whole diff to its converter and yields one entry.
        // mapNotNull drops unrecognised keys, so the output follows the diff's key order and an
        // empty diff gives an empty list.
        return diffStatus.keys.mapNotNull { key ->
            when (key) {
                "switch" -> transformSwitchWebSocket2Mqtt(diffStatus)
                "currentHumidity" -> transformCurrentHumidityWebSocket2Mqtt(
                    diffStatus
                )
                "currentTemperature" -> transformCurrentTemperatureWebSocket2Mqtt(
                    diffStatus
                )
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)

                else -> null
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty, mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Only power is converted, and its converter also receives updateProperty. Any other
        // capability, such as temperature or humidity, returns null.
        return when (mqttStatus.capability) {
            CapabilityMap.power.name -> transformTHSPowerMqtt2WebSocket(updateProperty, mqttStatus)
            else -> null
        }
    }

}
