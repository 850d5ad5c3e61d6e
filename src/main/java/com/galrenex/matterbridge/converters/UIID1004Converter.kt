/*
 * Describes a four-key button device to the bridge and turns its websocket status changes into
 * MQTT status entries. convertDeviceEntityToMqttInformation builds a fixed capability list and
 * passes it to ConverterUtils under the "button" display category.
 * convertDeviceStatusToMqttStatusList looks only at the keys that changed and emits at most one
 * MqttStatus per recognised key. MQTT-side updates are never turned back into device status,
 * because the reverse conversion always returns null.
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

class UIID1004Converter: IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // The four multiPress entries share one capability name and differ only in name, taken
        // from component key1 to key4. The safe call makes name null when component is null.
        // Battery and rssi carry no name. All six entries use Permission.Updated, while the power
        // entries of other converters in this package use UpdateUpdated.
        val capabilities = arrayOf(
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
        )

        // The array becomes a list for the helper, and isSyncMatter is passed through unchanged.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(deviceEntity = deviceEntity,
            displayCategory = "button",
            capabilities = capabilities.toList(),
            isSyncMatter = isSyncMatter)
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): MutableList<MqttStatus> {
        val mqttStatusList: MutableList<MqttStatus> = mutableListOf()
        // Driving the loop from diffStatus means unchanged fields produce nothing and unknown keys
        // are dropped silently. An empty diff gives an empty list. Entries follow the map's key
        // order.
        diffStatus.keys.forEach { key ->
            when (key) {
                "trigTime" -> {
                    // trigTime is converted from newStatus, so the transform sees the full current
                    // status rather than only the changed fields. The battery and rssi branches
                    // read diffStatus, which must hold their key because that key selected the
                    // branch.
                    mqttStatusList.add(
                        transformKeyAndOutletWebSocket2Mqtt(newStatus)
                    )
                }
                "battery" -> mqttStatusList.add(transformBatteryWebSocket2Mqtt(diffStatus))
                "rssi" -> mqttStatusList.add(transformRssiWebSocket2Mqtt(diffStatus))
            }
        }
        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Every MQTT update for this device type yields null, so no device status is produced.
        return null
    }
}
