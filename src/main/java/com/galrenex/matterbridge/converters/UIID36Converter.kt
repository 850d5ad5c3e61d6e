/*
 * Converts between device status maps and MQTT for an outlet that has one power channel, announced
 * under the switch category. The description declares a writable power capability and a
 * report-only rssi. Changes to the switch and rssi keys each become one MQTT status. A power
 * command is turned back into a device status map. No state is shared, so calls may come in any
 * order.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

/**
 * CK-BL02 Outlet
 */

class UIID36Converter: IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // run only returns the result of its block. deviceEntity is still passed explicitly as the
        // helper's first argument.
        return deviceEntity.run {
            ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
                deviceEntity,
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
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttList = mutableListOf<MqttStatus>()
        // One status per recognised key: switch maps to power and rssi to rssi. Other keys give
        // null and are skipped, so a diff with neither key returns an empty list.
        diffStatus.keys.forEach {
            val mqtt = when(it){
                "switch" -> {
                    // 按键 - power
                    transformSwitchWebSocket2Mqtt(diffStatus)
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
        // Only power commands are converted, using the status alone. rssi or any other capability
        // gives null.
        return when(mqttStatus.capability){
            CapabilityMap.power.name -> transformPowerMqtt2WebSocket(mqttStatus)
            else -> null
        }
    }
}
