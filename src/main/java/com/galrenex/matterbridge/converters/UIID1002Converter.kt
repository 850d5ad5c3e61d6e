/*
 * Converts a two-key button. Its profile declares two multiPress capabilities told apart by name,
 * plus battery and rssi. Each websocket status diff becomes MQTT status entries, and a trigTime
 * change goes through transformKeyAndOutletWebSocket2Mqtt with newStatus. Conversion from MQTT
 * back to device status always yields null.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformKeyAndOutletWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID1002Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Both multiPress entries share one capability name and differ only by name, key1 or key2.
        // Because component is read with ?., a null component leaves both names null and the two
        // entries identical.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity, displayCategory = "button", capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.multiPress.name,
                    name = CapabilityMap.multiPress.component?.key1,
                    permission = Permission.Updated.value
                ),  // KEY 1
                ProfileCapability(
                    capability = CapabilityMap.multiPress.name,
                    name = CapabilityMap.multiPress.component?.key2,
                    permission = Permission.Updated.value
                ),  // KEY 2
                ProfileCapability(
                    capability = CapabilityMap.battery.name, permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name, permission = Permission.Updated.value
                )
            ), isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>,
    ): List<MqttStatus> {
        // The list grows only as recognised keys are seen. For a diff holding trigTime and rssi,
        // it ends with two entries in the map's key order.
        val mqttStatus = arrayListOf<MqttStatus>()
        // battery and rssi pass diffStatus to their transforms, and trigTime passes newStatus. One
        // trigTime change adds exactly one entry, whichever key it came from.
        diffStatus.keys.forEach { key ->
            when (key) {
                "battery" -> mqttStatus.add(transformBatteryWebSocket2Mqtt(diffStatus))
                "rssi" -> mqttStatus.add(transformRssiWebSocket2Mqtt(diffStatus))
                "trigTime" -> mqttStatus.add(
                    transformKeyAndOutletWebSocket2Mqtt(newStatus)
                )
            }
        }
        return mqttStatus
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty, mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Always null, so MQTT commands for this device type are not turned into device status.
        return null
    }
}
