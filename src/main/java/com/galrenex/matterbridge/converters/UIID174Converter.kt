/*
 * Maps a button device with six multi-press channels, signal strength and battery into the
 * bridge's model. convertDeviceEntityToMqttInformation declares the capability list once per
 * device. convertDeviceStatusToMqttStatusList runs on each status change and picks a transform for
 * each changed key. Data flows outward only, since convertMqttStatusToDeviceStatus hands nothing
 * back to the device. The class holds no state, so one instance can serve every device of this
 * type.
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

class UIID174Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Only the entity, the category string "button", the capability list and isSyncMatter
        // carry data. The seven nulls fill the helper's parameters by position, so adding or
        // removing an argument shifts every later one. The six multiPress entries share one
        // capability name and differ only in name, taken from key1 to key6 of the multiPress
        // component. The ?. gives all six a null name when that component is null.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity, null, null, null, null, null, null, null, "button", listOf(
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
                ProfileCapability(CapabilityMap.rssi.name, permission = Permission.Updated.value),
                ProfileCapability(CapabilityMap.battery.name, permission = Permission.Updated.value)
            ), isSyncMatter
        )
    }

    /**
     * Returns null for every update, so no MQTT status is ever turned back into a device status
     * for this type.
     */
    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty, mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        return null
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String, diffStatus: Map<String, Any>, newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()
        // Keys not listed here are dropped silently. A diff with several of trigTime, battery and
        // rssi yields one status each, in the order the diff map iterates its keys.
        diffStatus.keys.forEach {
            // trigTime is built from newStatus, while battery and rssi read diffStatus. A press
            // event therefore sees every key of newStatus rather than only the changed ones.
            when (it) {
                "trigTime" -> mqttStatusList.add(transformKeyAndOutletWebSocket2Mqtt(newStatus))
                "battery" -> mqttStatusList.add(transformBatteryWebSocket2Mqtt(diffStatus))
                "rssi" -> mqttStatusList.add(transformRssiWebSocket2Mqtt(diffStatus))
            }
        }
        // Empty list when the diff holds none of trigTime, battery and rssi.
        return mqttStatusList
    }
}
