/*
 * Converts a switch-category device with power, rssi, relay separation and a three-way switch mode
 * between its stored record and MQTT statuses. Incoming diffs are handled in two passes: first a
 * combined switch-mode check, then per-key conversion of switch, key, rssi and relaySeparation.
 * Only power commands map back to device status. No state persists between calls.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.SwMode2SwitchModeProtocolMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformKeyWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRelaySeparationWebSocket2Mqtt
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

class UIID7010Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Here the switchMode settings add FOLLOW to PULSE and EDGE. relaySeparate is declared
        // report-only. The cast throws if the settings object is not a SwitchModeSettings.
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
                capability = CapabilityMap.relaySeparate.name,
                permission = Permission.Updated.value,
            ),
            ProfileCapability(
                capability = CapabilityMap.switchMode.name,
                settings = mapOf((CapabilityMap.switchMode.settings as SwitchModeSettings).supportedModes to mapOf("value" to listOf("PULSE", "EDGE", "FOLLOW"))),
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
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()
        // A change of either key yields a single switch-mode status
        if (diffStatus.keys.any { key ->
                key == "swMode" || key == "swCtrlReverse"
            }) {
            // This status is added before any per-key status, so when present it is always first
            // in the list. The second argument is true here, where UIID7004Converter passes false.
            mqttStatusList.add(
                transformSwModeWebSocket2Mqtt(diffStatus, true, SwMode2SwitchModeProtocolMap.Edge)
            )
        }
        // There is no swMode or swCtrlReverse branch, because the check above handles them. Each
        // matched key adds its transformer's result directly, without the ?.let filtering used by
        // the other converters. For example, a diff of swCtrlReverse and switch gives two
        // statuses: the switch mode first, then the switch.
        diffStatus.keys.forEach { key ->
            when (key) {
                "switch" -> mqttStatusList.add(transformSwitchWebSocket2Mqtt(diffStatus))
                "key" -> mqttStatusList.add(transformKeyWebSocket2Mqtt(diffStatus))
                "rssi" -> mqttStatusList.add(transformRssiWebSocket2Mqtt(diffStatus))
                "relaySeparation" -> mqttStatusList.add(transformRelaySeparationWebSocket2Mqtt(diffStatus))
            }
        }
        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Commands for rssi, relaySeparate or switchMode return null; only power reaches the
        // device.
        if (mqttStatus.capability == CapabilityMap.power.name) return transformPowerMqtt2WebSocket(mqttStatus)
        return null
    }
}
