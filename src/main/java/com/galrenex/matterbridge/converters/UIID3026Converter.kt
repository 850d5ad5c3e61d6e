/*
 * Bridges a contact sensor between its device status maps and MQTT capability statuses.
 * convertDeviceEntityToMqttInformation announces contact, battery and rssi as report-only
 * capabilities. convertDeviceStatusToMqttStatusList turns each changed status key into at most one
 * MQTT status. The reverse conversion accepts nothing. The class keeps no state, so its methods
 * can be called in any order.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformLockWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

/*
 * 门磁传感器转换
 */
class UIID3026Converter: IEwelinkDeviceConverter {
    /**
     * Builds the bridge description through the shared ConverterUtils helper, so only the category
     * and the capability list are specific to this sensor.
     */
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean,
    ): BridgeDeviceInformation {
        // All three capabilities use Permission.Updated, which fits
        // convertMqttStatusToDeviceStatus returning null for every command.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "contactSensor",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.contact.name,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.battery.name,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name,
                    permission =  Permission.Updated.value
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
        val mqttList = mutableListOf<MqttStatus>()
        // Walks only the keys that changed in this update, and each transform gets the whole map
        // rather than the key's value. For example, a diff holding battery, rssi and an unrelated
        // key gives a list of two statuses, in the diff's iteration order.
        diffStatus.keys.forEach {
            // A trigTime change produces the contact status from newStatus rather than diffStatus,
            // so that transform sees every current field, not just the ones that changed.
            val mqtt = when(it){
                "battery" -> {
                    // 电量 - battery
                    transformBatteryWebSocket2Mqtt(diffStatus)
                }
                "rssi" -> {
                    // 信号 - rssi
                    transformRssiWebSocket2Mqtt(diffStatus)
                }
                "trigTime" -> {
                    // 开关 - contact
                    transformLockWebSocket2Mqtt(newStatus)
                }
                else -> { null }
            }
            // Keys that match no branch give null and are skipped here, so an empty or unrelated
            // diff returns an empty list.
            mqtt?.let {
                mqttList.add(it)
            }
        }
        return mqttList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Always null, so no MQTT status is ever turned into a device status for this sensor.
        return null
    }
}
