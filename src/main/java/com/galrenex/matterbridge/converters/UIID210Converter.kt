/*
 * Adapts a two-outlet switch device type between its status map and the bridge's MQTT model. The
 * profile from ConverterUtils lists one toggle capability per outlet, told apart by the outlet1
 * and outlet2 component names, plus rssi. Status diffs become a flat list of MqttStatus values. A
 * toggle MqttStatus is turned back into a device status map, and the class keeps no state between
 * calls.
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

internal class UIID210Converter : IEwelinkDeviceConverter {
    /**
     * Both toggle entries share the capability name and differ only in name. If
     * CapabilityMap.toggle.component is null, both names become null.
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
        // A mutable list with addAll is used because transformSwitchesWebSocket2Mqtt returns a
        // list that is flattened in, while rssi adds exactly one status.
        val mqttStatusList: MutableList<MqttStatus> = mutableListOf()
        for (key in diffStatus.keys) {
            // Keys other than switches and rssi add nothing, so an empty diff returns an empty
            // list. Results appear in the key order of diffStatus.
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
            // Every toggle status, whichever outlet it names, goes to the same transformer
            // together with updateProperty; any other capability gives null.
            CapabilityMap.toggle.name ->
                transformToggleMqtt2WebSocket(
                    updateProperty = updateProperty,
                    mqttStatus = mqttStatus,
                )
            else -> null
        }
}
