/*
 * Describes a six-key button device and maps its websocket status changes to MQTT status entries.
 * It follows the same flow as the four-key converter, differing only in the number of multiPress
 * components it advertises. The device description is a fixed capability list handed to
 * ConverterUtils with the "button" display category. Status conversion reacts only to changed
 * keys. The MQTT-to-device direction always returns null.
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

class UIID1006Converter: IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // There are six multiPress entries, one per component key from key1 to key6, and all share
        // the multiPress capability name. A null component leaves each name null through the safe
        // call. Battery and rssi follow with no name. Every entry here uses Permission.Updated, so
        // none matches the UpdateUpdated level the power converters use.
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
                capability = CapabilityMap.multiPress.name,
                name = CapabilityMap.multiPress.component?.key5,
                permission = Permission.Updated.value
            ),
            ProfileCapability(
                capability = CapabilityMap.multiPress.name,
                name = CapabilityMap.multiPress.component?.key6,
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

        // The capability array is converted to a list, and isSyncMatter is passed straight through
        // to the shared helper.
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
        // Only keys present in diffStatus are examined, so fields that did not change emit
        // nothing. Keys other than trigTime, battery and rssi are ignored. If diffStatus is empty,
        // the method returns an empty list.
        diffStatus.keys.forEach { key ->
            when (key) {
                "trigTime" -> {
                    // For trigTime the transform receives newStatus, the complete current status,
                    // not the diff. A change limited to trigTime therefore still gives the
                    // transform every other current field. Battery and rssi are read from
                    // diffStatus, where the key that chose the branch is present.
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
        // No MQTT status is converted for this type, so the caller always receives null.
        return null
    }
}
