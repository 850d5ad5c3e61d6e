/*
 * Presents a four-key button to the bridge and turns its battery, signal and key-press updates
 * into MQTT statuses. The profile declares the multiPress capability four times, one for each key
 * component, plus battery and rssi. convertDeviceStatusToMqttStatusList uses a change of
 * "actionTime" in the diff as the signal to read the full newStatus for a key event. Battery and
 * rssi are read from the diff itself. Commands from MQTT are never converted, because
 * convertMqttStatusToDeviceStatus returns null.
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

/**
 * The class has no fields, so one instance can serve any number of calls.
 */
class UIID7039Converter : IEwelinkDeviceConverter {

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // The four multiPress entries differ only in their name, taken from key1 to key4 of the
        // capability's component. If that component is null, all four names are null.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "button",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.multiPress.name,
                    name = CapabilityMap.multiPress.component?.key1,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.multiPress.name,
                    name = CapabilityMap.multiPress.component?.key2,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.multiPress.name,
                    name = CapabilityMap.multiPress.component?.key3,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.multiPress.name,
                    name = CapabilityMap.multiPress.component?.key4,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.battery.name,
                    permission = Permission.Updated.value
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
        // The output follows the iteration order of diffStatus.keys. Keys other than battery, rssi
        // and actionTime add nothing to it.
        val result = mutableListOf<MqttStatus>()
        for (key in diffStatus.keys) {
            val statusCapability = when(key) {
                "battery" -> {
                    transformBatteryWebSocket2Mqtt(diffStatus)
                }

                "rssi" -> {
                    transformRssiWebSocket2Mqtt(diffStatus)
                }

                "actionTime" -> {
                    // The trigger is a change of actionTime, but the transform receives newStatus.
                    // It therefore sees the complete current state, not just the changed
                    // timestamp.
                    transformKeyAndOutletWebSocket2Mqtt(newStatus)
                }

                else -> {
                    // continue has type Nothing, so the when yields a non-null MqttStatus on every
                    // path that reaches the add. No null check is needed below.
                    continue
                }
            }
            result.add(statusCapability)
        }

        return result
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Button events are only reported, never commanded, so every MQTT status maps to null.
        return null
    }
}
