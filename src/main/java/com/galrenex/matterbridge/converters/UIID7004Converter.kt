/*
 * Translates between a stored device record and MQTT statuses for a switch-category device that
 * has power, signal strength and a switch mode. convertDeviceEntityToMqttInformation builds the
 * capability profile and hands it to ConverterUtils. convertDeviceStatusToMqttStatusList turns
 * each changed incoming key into at most one MQTT status. convertMqttStatusToDeviceStatus maps
 * outgoing MQTT commands back to a device status map. The class keeps no state, so its methods are
 * independent of call order.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.SwMode2SwitchModeProtocolMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwModeWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.model.capabilities.SwitchModeSettings
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID7004Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Power can be both updated and reported, while rssi and switchMode are report-only. The
        // switchMode settings limit the supported modes to PULSE and EDGE, stored under the
        // supportedModes key taken from SwitchModeSettings. The cast throws ClassCastException if
        // CapabilityMap.switchMode.settings is of another type.
        val capabilities = listOf(
            ProfileCapability(
                capability = CapabilityMap.power.name,
                permission = Permission.UpdateUpdated.value,
            ),
            ProfileCapability(
                capability = CapabilityMap.rssi.name,
                permission = Permission.Updated.value,
            ),
            ProfileCapability(
                capability = CapabilityMap.switchMode.name,
                settings = mapOf((CapabilityMap.switchMode.settings as SwitchModeSettings).supportedModes to mapOf("value" to listOf("PULSE", "EDGE"))),
                permission = Permission.Updated.value,
            ),
        )

        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "switch",
            capabilities = capabilities,
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String, diffStatus: Map<String, Any>, newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()
        // Only keys present in diffStatus are visited, so unchanged fields emit nothing and an
        // empty diff returns an empty list. Each transformer receives the whole diff map rather
        // than only its own value. Unknown keys fall through the when, and null results are
        // skipped, so the output follows the diff's key order with gaps.
        diffStatus.keys.forEach { key ->
            when (key) {
                "swMode" -> transformSwModeWebSocket2Mqtt(diffStatus, false, SwMode2SwitchModeProtocolMap.Edge)?.let {
                    mqttStatusList.add(it)
                }

                "switch" -> transformSwitchWebSocket2Mqtt(diffStatus)?.let { mqttStatusList.add(it) }
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)?.let { mqttStatusList.add(it) }
            }
        }
        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty, mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Only power commands are translated back. Any other capability, including the report-only
        // rssi and switchMode, yields null.
        if (mqttStatus.capability == CapabilityMap.power.name) return transformPowerMqtt2WebSocket(mqttStatus)
        return null
    }
}
