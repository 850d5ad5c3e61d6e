/*
 * Adapts a three-outlet switch device type between its status map and the bridge's MQTT model. The
 * profile built by ConverterUtils holds three toggle capabilities, named by the outlet1 to outlet3
 * components, and one rssi capability. Changed status keys are expanded into a flat MqttStatus
 * list. A toggle MqttStatus coming back is handed to a shared transformer that produces the device
 * status map, and no state is kept between calls.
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

internal class UIID211Converter : IEwelinkDeviceConverter {
    /**
     * The three toggle entries carry Permission.UpdateUpdated and rssi carries Permission.Updated.
     * All toggle entries share one capability name and differ only by name, which is null for all
     * three if CapabilityMap.toggle.component is null.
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
        // switches contributes the whole list from transformSwitchesWebSocket2Mqtt via addAll,
        // while rssi contributes exactly one status. When diffStatus holds both keys, the result
        // holds both groups in the key order of diffStatus.
        val mqttStatusList: MutableList<MqttStatus> = mutableListOf()
        for (key in diffStatus.keys) {
            // Any key other than switches or rssi is skipped, so an empty or unrelated diff
            // returns an empty list.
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
            // All three outlets go through the single toggle transformer with updateProperty; rssi
            // and any other capability give null.
            CapabilityMap.toggle.name ->
                transformToggleMqtt2WebSocket(
                    updateProperty = updateProperty,
                    mqttStatus = mqttStatus,
                )
            else -> null
        }
}
