/*
 * Bridges a device that reports its state under the switches key, while exposing it to MQTT as a
 * single power capability. A switches change is folded into one power status. An MQTT power
 * command is expanded back into a switches-style device status map. rssi is only reported, and no
 * state is kept between calls.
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

/**
 *  双路插座 - Switches
 */
class UIID34Converter: IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Only one power entry is declared, even though the device status uses the switches key
        // rather than switch.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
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
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttList = mutableListOf<MqttStatus>()
        diffStatus.keys.forEach {
            // The switches key yields exactly one power status, unlike the toggle converters that
            // add a collection. rssi yields one status, and any other key yields null and is
            // skipped.
            val mqtt = when(it){
                "switches" -> {
                    // 按键 - power
                    transformSwitches2PowerStateWebSocket2Mqtt(diffStatus)
                }
                "rssi" -> {
                    // 信号 - rssi
                    transformRssiWebSocket2Mqtt(diffStatus)
                }
                else -> { null }
            }
            mqtt?.let {
                mqttList.add(it)
            }
        }
        return mqttList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // updateProperty goes along with the status so the power command can be written in the
        // switches form. Any other capability gives null.
        return when(mqttStatus.capability){
            CapabilityMap.power.name -> transformPowerToSwitchesMqtt2WebSocket(updateProperty, mqttStatus)
            else -> null
        }
    }
}
