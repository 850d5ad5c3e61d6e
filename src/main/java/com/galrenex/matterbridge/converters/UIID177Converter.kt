/*
 * Describes a button device with three keys to the bridge and turns its reported state changes
 * into MQTT statuses, with no path back to the device. convertDeviceEntityToMqttInformation builds
 * the profile from the stored entity. convertDeviceStatusToMqttStatusList runs on each reported
 * change and maps each changed key to at most one status. The class keeps no state, so its methods
 * can be called in any order.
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
import com.galrenex.matterbridge.model.capabilities.MultiPressComponent
import com.galrenex.matterbridge.utils.ConverterUtils

/**
 * 按键设备：WS 上报 "trigTime" 时，根据新状态转换为 MultiPress 对应键的事件。
 */
class UIID177Converter: IEwelinkDeviceConverter {
    /**
     * Declares five capabilities. The multiPress capability appears three times, told apart only
     * by its component key, and rssi and battery follow; all five carry Permission.Updated.
     */
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // If CapabilityMap.multiPress.component is null, the safe calls pass null as the component
        // for all three multiPress entries.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "button",
            capabilities = listOf(
                ProfileCapability(CapabilityMap.multiPress.name,
                    null, CapabilityMap.multiPress.component?.key1,
                    Permission.Updated.value),
                ProfileCapability(CapabilityMap.multiPress.name,
                    null, CapabilityMap.multiPress.component?.key2,
                    Permission.Updated.value),
                ProfileCapability(CapabilityMap.multiPress.name,
                    null, CapabilityMap.multiPress.component?.key3,
                    Permission.Updated.value),
                ProfileCapability(CapabilityMap.rssi.name,
                    null, null,
                    Permission.Updated.value),
                ProfileCapability(CapabilityMap.battery.name,
                    null, null,
                    Permission.Updated.value),
        ), isSyncMatter = isSyncMatter)
    }

    /**
     * Only "trigTime", "battery" and "rssi" in the diff produce statuses; every other changed key
     * is dropped by mapNotNull.
     */
    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus>{
        // Output order follows the key order of diffStatus. An empty diff gives an empty list, and
        // any transform that returns null is dropped too.
        return diffStatus.keys.mapNotNull {
            when (it) {
                "trigTime" -> {
                    // Unlike the battery and rssi branches, this one reads the full newStatus
                    // rather than only the changed keys.
                    transformKeyAndOutletWebSocket2Mqtt(newStatus)
                }
                "battery" -> {
                    transformBatteryWebSocket2Mqtt(diffStatus)
                }
                "rssi" -> {
                    transformRssiWebSocket2Mqtt(diffStatus)
                }
                else -> {
                    null
                }
            }
        }
    }

    /**
     * Returns null for every status, so no MQTT update becomes a device command for this type.
     */
    override suspend fun convertMqttStatusToDeviceStatus(updateProperty: UpdateProperty, mqttStatus: MqttStatus): Map<String, Any?>? {
        return null
    }
}
