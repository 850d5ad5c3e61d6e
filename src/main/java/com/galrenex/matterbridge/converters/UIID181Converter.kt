/*
 * Maps a switch device that also reports temperature and humidity between its reported state and
 * MQTT statuses, in both directions. convertDeviceEntityToMqttInformation builds a profile of
 * power, temperature, humidity and rssi capabilities. convertDeviceStatusToMqttStatusList turns
 * each changed reported key into at most one status. convertMqttStatusToDeviceStatus turns an
 * incoming power status back into device state. The class keeps no state between calls.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerMqtt2WebSocket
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

class UIID181Converter: IEwelinkDeviceConverter {
    /**
     * Only power gets Permission.UpdateUpdated. Temperature and humidity get UpdatedConfigure,
     * rssi gets Updated, and only power has a reverse mapping in convertMqttStatusToDeviceStatus.
     */
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "switch",
            capabilities = listOf(
                ProfileCapability(
                    CapabilityMap.power.name,
                    null, null,
                    Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    CapabilityMap.temperature.name,
                    null, null,
                    Permission.UpdatedConfigure.value
                ),
                ProfileCapability(
                    CapabilityMap.humidity.name,
                    null, null,
                    Permission.UpdatedConfigure.value
                ),
                ProfileCapability(
                    CapabilityMap.rssi.name,
                    null, null,
                    Permission.Updated.value
                )
            ), isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus>{
        // Each branch passes the whole diffStatus to its transform. Keys other than switch,
        // currentTemperature, currentHumidity and rssi yield null and are dropped by mapNotNull,
        // as is any null that a transform returns, so an empty diff gives an empty list.
        return diffStatus.keys.mapNotNull {
            when (it) {
                "switch" -> {
                    transformSwitchWebSocket2Mqtt(diffStatus)
                }
                "currentTemperature" -> {
                    transformCurrentTemperatureWebSocket2Mqtt(diffStatus)
                }
                "currentHumidity" -> {
                    transformCurrentHumidityWebSocket2Mqtt(diffStatus)
                }
                "rssi" -> {
                    transformRssiWebSocket2Mqtt(diffStatus)
                }
                else -> {
                    null
                }
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(updateProperty: UpdateProperty, mqttStatus: MqttStatus): Map<String, Any?>? {
        // Matches on the capability name only; updateProperty is not read here. Every capability
        // except power, temperature and humidity included, gives null.
        return when(mqttStatus.capability){
            CapabilityMap.power.name-> {
                transformPowerMqtt2WebSocket(mqttStatus)
            }
            else -> {
                null
            }
        }
    }
}
