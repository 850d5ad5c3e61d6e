/*
 * Adapts a four-outlet switch device type between its status map and the bridge's MQTT model.
 * ConverterUtils builds the profile from four toggle capabilities, one per outlet component
 * outlet1 to outlet4, plus rssi. Each changed switches or rssi key in a status diff is expanded
 * into MqttStatus values. A toggle MqttStatus is turned back into a device status map by one
 * shared transformer, and nothing is stored between calls.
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

internal class UIID212Converter : IEwelinkDeviceConverter {
    /**
     * Each of the four toggle entries uses Permission.UpdateUpdated, while rssi uses
     * Permission.Updated. The toggle entries share one capability name and are told apart only by
     * name. If CapabilityMap.toggle.component is null, all four names become null.
     */
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean,
    ): BridgeDeviceInformation =
        ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "switch",
            capabilities =
                listOf(
                    ProfileCapability(
                        capability = CapabilityMap.toggle.name,
                        name = CapabilityMap.toggle.component?.outlet1,
                        permission = Permission.UpdateUpdated.value,
                    ),
                    ProfileCapability(
                        capability = CapabilityMap.toggle.name,
                        name = CapabilityMap.toggle.component?.outlet2,
                        permission = Permission.UpdateUpdated.value,
                    ),
                    ProfileCapability(
                        capability = CapabilityMap.toggle.name,
                        name = CapabilityMap.toggle.component?.outlet3,
                        permission = Permission.UpdateUpdated.value,
                    ),
                    ProfileCapability(
                        capability = CapabilityMap.toggle.name,
                        name = CapabilityMap.toggle.component?.outlet4,
                        permission = Permission.UpdateUpdated.value,
                    ),
                    ProfileCapability(
                        capability = CapabilityMap.rssi.name,
                        permission = Permission.Updated.value,
                    ),
                ),
            isSyncMatter = isSyncMatter,
        )

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>,
    ): List<MqttStatus> {
        // Results accumulate in this list because switches yields a list of statuses that addAll
        // flattens in, whereas rssi yields a single status.
        val mqttStatusList: MutableList<MqttStatus> = mutableListOf()
        for (key in diffStatus.keys) {
            // Only switches and rssi contribute, in the key order of diffStatus. For example, a
            // diff with just rssi gives one status, and an empty diff gives an empty list.
            when (key) {
                "switches" ->
                    mqttStatusList.addAll(
                        transformSwitchesWebSocket2Mqtt(diffStatus),
                    )
                "rssi" ->
                    mqttStatusList.add(
                        transformRssiWebSocket2Mqtt(diffStatus),
                    )
            }
        }
        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus,
    ): Map<String, Any?>? =
        when (mqttStatus.capability) {
            // Status for any of the four outlets takes this one branch, passing updateProperty
            // along; rssi and other capabilities give null.
            CapabilityMap.toggle.name ->
                transformToggleMqtt2WebSocket(
                    updateProperty = updateProperty,
                    mqttStatus = mqttStatus,
                )
            else -> null
        }
}
