/*
 * Maps a dimmable light's device record and status changes to bridge capabilities and back.
 * convertDeviceEntityToMqttInformation announces the device once with a fixed capability list.
 * After that, convertDeviceStatusToMqttStatusList turns each reported status diff into capability
 * updates, and convertMqttStatusToDeviceStatus turns incoming capability commands into device-side
 * maps. Only power and brightness go both ways; current, voltage, electric power and signal
 * strength only flow from the device.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformBrightnessMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBrightnessWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformCurrentWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformPowerToElectricPowerWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformVoltageWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID7042Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // The display category and the six capabilities are the same for every device of this
        // type. Power and brightness carry UpdateUpdated and the measurements carry Updated, which
        // matches the two capabilities that convertMqttStatusToDeviceStatus can convert back.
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
                    capability = CapabilityMap.electricCurrent.name,
                    permission = Permission.Updated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.voltage.name,
                    permission = Permission.Updated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.electricPower.name,
                    permission = Permission.Updated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name,
                    permission = Permission.Updated.value,
                )
            ), isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String, diffStatus: Map<String, Any>, newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()
        // Output follows the key order of diffStatus and is empty when diffStatus is empty. Each
        // recognised key calls its transform with the whole diff map, not just its own value.
        for (k in diffStatus.keys) {
            // The device key "power" holds measured power and goes to the electricPower
            // capability, while on/off state arrives under "switch". For example, a diff of
            // {"switch": ..., "foo": ...} yields one status from transformSwitchWebSocket2Mqtt,
            // and "foo" is ignored.
            val mqttStatus = when (k) {
                "switch" -> transformSwitchWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                "power" -> transformPowerToElectricPowerWebSocket2Mqtt(diffStatus)
                "voltage" -> transformVoltageWebSocket2Mqtt(diffStatus)
                "brightness" -> transformBrightnessWebSocket2Mqtt(diffStatus)
                "current" -> transformCurrentWebSocket2Mqtt(diffStatus)
                else -> null
            }

            // Unrecognised keys give null here and are dropped, so the list holds only converted
            // statuses.
            mqttStatus?.let { mqttStatusList.add(it) }
        }

        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty, mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Any capability other than power and brightness returns null, so no device-side change is
        // produced for it.
        return when (mqttStatus.capability) {
            CapabilityMap.power.name -> {
                transformPowerMqtt2WebSocket(mqttStatus)
            }

            CapabilityMap.brightness.name -> {
                transformBrightnessMqtt2WebSocket(mqttStatus)
            }

            else -> {
                null
            }
        }
    }
}
