/*
 * Bridges a single-outlet plug between device status maps and MQTT. The plug is described as one
 * writable power capability and one report-only rssi. Changes to the switch and rssi keys each
 * become a single MQTT status. An MQTT power command becomes a device status map. The class holds
 * no state, so each call stands alone.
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
 *  单路插座 - Outlet
 */

class UIID32Converter: IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {

        // Power uses UpdateUpdated so it can be both reported and commanded, while rssi uses
        // Updated only.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "plug",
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
        // At most one status is made per changed key: switch becomes power and rssi stays rssi.
        // Any other key gives null and is dropped below. A diff holding both keys yields two
        // statuses, in the diff's iteration order.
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
        // Only the MQTT status is passed on, and updateProperty is not used. Any capability other
        // than power, rssi included, gives null.
        return when(mqttStatus.capability){
            CapabilityMap.power.name -> transformPowerMqtt2WebSocket(mqttStatus)
            else -> null
        }
    }

}
