/*
 * Maps a curtain-category device between its stored record and MQTT statuses. The profile declares
 * motorControl and percentage as updatable, motorClb as updatable and configurable, and battery
 * and rssi as report-only. The device-side keys curtainAction and openPercent differ from the
 * capability names motorControl and percentage used in the profile, and dedicated transformers
 * bridge them in each direction. No state is kept, so calls are independent.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformMotorControlToCurtainActionMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPercentageToOpenPercentMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformCurtainActionWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformMotorClbWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformOpenPercentWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID7006Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // motorClb gets UpdateUpdatedConfigure, the only permission of that kind among these
        // converters. Battery and rssi can only be reported.
        val capabilities = listOf(
            ProfileCapability(
                capability = CapabilityMap.motorControl.name,
                permission = Permission.UpdateUpdated.value,
            ),
            ProfileCapability(
                capability = CapabilityMap.percentage.name,
                permission = Permission.UpdateUpdated.value,
            ),
            ProfileCapability(
                capability = CapabilityMap.motorClb.name,
                permission = Permission.UpdateUpdatedConfigure.value,
            ),
            ProfileCapability(
                capability = CapabilityMap.battery.name,
                permission = Permission.Updated.value,
            ),
            ProfileCapability(
                capability = CapabilityMap.rssi.name,
                permission = Permission.Updated.value,
            ),
        )

        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "curtain",
            capabilities = capabilities,
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()
        // Five keys are recognised. Each one converts independently from the full diff, and null
        // results are skipped. For example, a diff holding curtainAction, battery and an unknown
        // key gives up to two statuses, in the map's key order.
        diffStatus.keys.forEach { key ->
            when (key) {
                "curtainAction" -> transformCurtainActionWebSocket2Mqtt(diffStatus)?.let { mqttStatusList.add(it) }
                "openPercent" -> transformOpenPercentWebSocket2Mqtt(diffStatus)?.let { mqttStatusList.add(it) }
                "battery" -> transformBatteryWebSocket2Mqtt(diffStatus)?.let { mqttStatusList.add(it) }
                "motorClb" -> transformMotorClbWebSocket2Mqtt(diffStatus)?.let { mqttStatusList.add(it) }
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)?.let { mqttStatusList.add(it) }
            }
        }
        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // The when has no else branch. Unmatched capabilities, including motorClb, battery and
        // rssi, fall through to the null return below.
        when (mqttStatus.capability) {
            // motorControl commands go to the transformer that produces the curtain-action device
            // field. Percentage commands go to the open-percent transformer on the next line.
            CapabilityMap.motorControl.name -> return transformMotorControlToCurtainActionMqtt2WebSocket(mqttStatus)
            CapabilityMap.percentage.name -> return transformPercentageToOpenPercentMqtt2WebSocket(mqttStatus)
        }
        return null
    }
}
