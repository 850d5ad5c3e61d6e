/*
 * Exposes a fixed two-outlet switch with signal strength, and converts its status in both
 * directions between device keys and MQTT capability statuses. The profile never varies with
 * device state. Status diffs are mapped key by key, and only toggle commands are turned back into
 * device fields.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformToggleMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchesWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID133Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // The category is always switch; no device property is consulted.
        val deviceType = "switch"
        // The two toggle entries share a name and differ only in component, outlet1 versus
        // outlet2. The toggles get UpdateUpdated, while rssi gets Permission.Updated.
        val capabilities: List<ProfileCapability> = listOf(
                ProfileCapability(
                    CapabilityMap.toggle.name,
                    null,
                    CapabilityMap.toggle.component?.outlet1,
                    Permission.UpdateUpdated.value,
                ),
                ProfileCapability(
                    CapabilityMap.toggle.name,
                    null,
                    CapabilityMap.toggle.component?.outlet2,
                    Permission.UpdateUpdated.value,
                ),
                ProfileCapability(
                    CapabilityMap.rssi.name, null, null, Permission.Updated.value
                ),
            )


        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = deviceType,
            capabilities = capabilities,
            isSyncMatter = isSyncMatter,
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()
        // Only diffStatus is iterated, and it is passed whole to each transformer. Keys other than
        // switches and rssi add nothing, so an empty diff returns an empty list.
        for (key in diffStatus.keys) {
            when (key) {
                //-----------------开关类-----------------
                "switches" -> {
                    // addAll is used because this transformer returns a list, while rssi adds a
                    // single status.
                    mqttStatusList.addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                }

                "rssi" -> {
                    mqttStatusList.add(transformRssiWebSocket2Mqtt(diffStatus))
                }
            }
        }

        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        val capability = mqttStatus.capability
        // toggle is handed both updateProperty and mqttStatus. Any other capability, rssi
        // included, yields null.
        if (capability == CapabilityMap.toggle.name) {
            //控制指令
            return transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
        }
        return null
    }
}
