/*
 * Translates a curtain motor between websocket status and MQTT capability messages, and builds a
 * profile with percentage, motorControl, motorReverse and rssi. The websocket keys switch,
 * motorDir, rssi and setclose map to MQTT statuses. MQTT motorControl, percentage and motorReverse
 * map back to a websocket map. Key names differ between the two sides, for example the websocket
 * switch key is read by a motorControl transform, so each direction picks its own transform per
 * key. The class holds no state.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformMotorControlMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformMotorReverseMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPercentageMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformMotorDirWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSetcloseWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchToMotorControlWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID11Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Every capability except rssi is both reported and settable through UpdateUpdated; rssi
        // is report-only.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "curtain",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.percentage.name,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.motorControl.name,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.motorReverse.name,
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

    // webSocket协议转mqtt协议
    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val resultList = mutableListOf<MqttStatus>()

        // 遍历diffStatus中的键
        diffStatus.keys.forEach { key ->
            when (key) {
                "switch" -> transformSwitchToMotorControlWebSocket2Mqtt(diffStatus)?.let {
                    // Each transform here may return null, and ?.let drops that case, so the list
                    // holds only real statuses. For example, a diff with switch and setclose gives
                    // up to two entries, in diffStatus key order.
                    resultList.add(
                        it
                    )
                }

                "motorDir" -> transformMotorDirWebSocket2Mqtt(diffStatus)?.let { resultList.add(it) }
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)?.let { resultList.add(it) }
                "setclose" -> transformSetcloseWebSocket2Mqtt(diffStatus)?.let { resultList.add(it) }
            }
        }

        // Keys other than the four handled ones are ignored, so an empty or unrelated diff returns
        // an empty list.
        return resultList
    }

    // mqtt协议转webSocket协议
    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {

        // 根据capability处理MQTT消息
        return when (mqttStatus.capability) {
            // rssi and any unknown capability fall through to null, meaning no websocket update is
            // produced.
            CapabilityMap.motorControl.name -> transformMotorControlMqtt2WebSocket(mqttStatus)
            CapabilityMap.percentage.name -> transformPercentageMqtt2WebSocket(mqttStatus)
            CapabilityMap.motorReverse.name -> transformMotorReverseMqtt2WebSocket(mqttStatus)
            else -> null
        }
    }
}
