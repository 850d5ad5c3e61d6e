/*
 * Bridges a multi-channel switch between device status maps and MQTT, announced under the plug
 * category. The description declares three writable toggle capabilities, each with its own outlet
 * name, and a report-only rssi. A switches change can add several MQTT statuses in one call, while
 * rssi adds one. MQTT toggle commands are converted back into a device status map. The class keeps
 * no state.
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

/**
 *  4CH Pro - Switches
 */

class UIID3Converter: IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Exactly three toggle entries are declared, outlet1 to outlet3. Their names come from
        // CapabilityMap.toggle.component through a safe call, so a null component leaves the names
        // null.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "plug",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet1,
                    permission = Permission.UpdateUpdated.value),
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet2,
                    permission = Permission.UpdateUpdated.value),
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet3,
                    permission = Permission.UpdateUpdated.value),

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
        // Unlike the single-status converters, this list is filled directly in each branch, so no
        // null check is needed.
        val mqttStatusList = mutableListOf<MqttStatus>()
        
        // Each changed key is handled once. rssi adds one status, switches adds every status its
        // transform returns, and unmatched keys add nothing. An empty diff gives an empty list.
        diffStatus.keys.forEach {
            when(it){
                "rssi" -> {
                    mqttStatusList.add(transformRssiWebSocket2Mqtt(diffStatus))
                }
                "switches" -> {
                    mqttStatusList.addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                }
            }
        }

        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Only toggle is writable. Its transform gets updateProperty as well as the status, and
        // every other capability, rssi included, gives null.
        return when(mqttStatus.capability){
            CapabilityMap.toggle.name -> transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            else -> null
        }
    }
}
