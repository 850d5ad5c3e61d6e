/*
 * Converts between a battery-powered valve's device records and MQTT capability statuses. The
 * valve is listed under the "smartWaterValve" category with power, battery and rssi. Its switch,
 * battery and rssi fields become statuses with no scaling, and incoming power commands map back to
 * a boolean switch. Nothing is kept between calls.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerToBooleanSwitchMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBooleanSwitchWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

/**
 * Unlike the plug converters, this one declares no scale factors, because none of its fields pass
 * through a scaling lambda.
 */
class UIID7027Converter: IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Power is the one capability given Permission.UpdateUpdated and the one
        // convertMqttStatusToDeviceStatus accepts. Battery and rssi get Permission.Updated.
        val powerCapability = ProfileCapability(CapabilityMap.power.name, permission = Permission.UpdateUpdated.value)
        val batteryCapability = ProfileCapability(CapabilityMap.battery.name, permission = Permission.Updated.value)
        val rssiCapability = ProfileCapability(CapabilityMap.rssi.name, permission=Permission.Updated.value)

        // The shared helper builds the record under "smartWaterValve" with these three
        // capabilities, and isSyncMatter is forwarded as given.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(deviceEntity, displayCategory = "smartWaterValve", capabilities = listOf(
            powerCapability, batteryCapability, rssiCapability
        ), isSyncMatter = isSyncMatter)
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val result = mutableListOf<MqttStatus>()
        // Each changed key adds at most one status, and each transform is handed the whole diff
        // map. Keys other than switch, battery and rssi give null and are skipped, so an empty
        // diff returns an empty list.
        diffStatus.keys.forEach {
            val mqttStatus = when (it) {
                "switch" -> {
                    transformBooleanSwitchWebSocket2Mqtt(diffStatus)
                }
                "battery" -> {
                    transformBatteryWebSocket2Mqtt(diffStatus)
                }
                "rssi" -> {
                    transformRssiWebSocket2Mqtt(diffStatus)
                }
                else -> { null }
            }
            if (mqttStatus != null) {
                result.add(mqttStatus)
            }
        }
        return result
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // A power command becomes a boolean switch update. Battery, rssi and any other capability
        // return null.
        return when (mqttStatus.capability) {
            CapabilityMap.power.name -> {
                transformPowerToBooleanSwitchMqtt2WebSocket(mqttStatus)
            }
            else -> { null }
        }
    }
}
