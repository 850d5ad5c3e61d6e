/*
 * Describes a three-outlet plug as a bridge profile and translates its status in both directions.
 * convertDeviceEntityToMqttInformation hands a fixed capability list of three toggle channels plus
 * rssi to ConverterUtils. convertDeviceStatusToMqttStatusList turns a map of changed device fields
 * into MqttStatus entries. convertMqttStatusToDeviceStatus turns a toggle status back into a
 * device field map. The class keeps no state, so the three methods can be called in any order.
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

class UIID140Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // The three toggle entries share one capability and differ only by name. Each name is read
        // through a safe call, so it is null when CapabilityMap.toggle.component is null. rssi is
        // registered with Permission.Updated rather than UpdateUpdated.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "plug",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet1,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet2,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet3,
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
        return mutableListOf<MqttStatus>().apply {
            // Map keys are unique, so each transform runs at most once per call. Keys other than
            // "switches" and "rssi" add nothing, and an empty diffStatus returns an empty list.
            diffStatus.keys.forEach { key ->
                when (key) {
                    "switches" -> {
                        // The whole diffStatus map is passed, not just the "switches" value.
                        // addAll lets this one key add any number of entries, including none.
                        addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                    }

                    "rssi" -> {
                        add(transformRssiWebSocket2Mqtt(diffStatus))
                    }
                }
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Only toggle statuses produce a device map. rssi and every other capability return null.
        return when (mqttStatus.capability) {
            CapabilityMap.toggle.name -> {
                transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            }

            else -> null
        }
    }
}
