/*
 * Translates between a stored device record and MQTT statuses for a plug-category device with
 * power and signal-strength capabilities. The profile lists power as updatable and rssi as
 * report-only. Incoming changes to switch and rssi become MQTT statuses, and only power commands
 * are turned back into device status. No state is kept between calls.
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

class UIID7005Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Unlike the switch-category converters, this profile has no switchMode entry and uses the
        // plug display category.
        val capabilities = listOf(
            ProfileCapability(
                capability = CapabilityMap.power.name,
                permission = Permission.UpdateUpdated.value,
            ),
            ProfileCapability(
                capability = CapabilityMap.rssi.name,
                permission = Permission.Updated.value,
            ),
        )

        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "plug",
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
        // Each changed switch or rssi key yields at most one status. Null results and all other
        // keys are dropped, so a diff holding only unrelated keys returns an empty list.
        diffStatus.keys.forEach { key ->
            when (key) {
                "switch" -> transformSwitchWebSocket2Mqtt(diffStatus)?.let { mqttStatusList.add(it) }
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)?.let { mqttStatusList.add(it) }
            }
        }
        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Any capability other than power returns null, so there is no device status to send.
        if (mqttStatus.capability == CapabilityMap.power.name) return transformPowerMqtt2WebSocket(mqttStatus)
        return null
    }
}
