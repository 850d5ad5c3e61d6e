/*
 * Presents one device type to the bridge as a carbon-monoxide sensor and turns its status updates
 * into MQTT statuses. convertDeviceEntityToMqttInformation builds the device profile through
 * ConverterUtils. convertDeviceStatusToMqttStatusList walks the changed status keys and sends each
 * known key to one ws2mqtt transform function. convertMqttStatusToDeviceStatus returns null for
 * every input, so status only flows from the device towards MQTT. The class holds no state, so its
 * methods can be called in any order.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformCoNumericWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformCoWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID7037Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // All four capabilities carry Permission.Updated, so the profile only reports values. This
        // agrees with convertMqttStatusToDeviceStatus never producing a device command.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "coSensor",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.co.name,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.coNumeric.name,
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
        // The result holds at most one entry per key in diffStatus. For example, diffStatus
        // {"battery": 80, "foo": 1} gives a single battery status, because "foo" falls to the else
        // branch. An empty diff gives an empty list.
        val result = mutableListOf<MqttStatus>()
        for (key in diffStatus.keys) {
            val statusCapability = when(key) {
                "battery" -> {
                    transformBatteryWebSocket2Mqtt(diffStatus)
                }

                "co" -> {
                    // co and coValue are read from newStatus, the full current state, while
                    // battery and rssi are read from diffStatus. A change to either CO key is
                    // therefore converted using the latest complete values.
                    transformCoWebSocket2Mqtt(newStatus)
                }

                "coValue" -> {
                    // The device key "coValue" feeds the coNumeric capability that the profile
                    // declares.
                    transformCoNumericWebSocket2Mqtt(newStatus)
                }

                "rssi" -> {
                    transformRssiWebSocket2Mqtt(diffStatus)
                }

                else -> null
            }
            // Unknown keys yield null from the when, and the let drops them rather than adding
            // them to the list.
            statusCapability?.let {
                result.add(it)
            }
        }

        return result
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // No command from MQTT is mapped back to this device, so the caller receives null whatever
        // the capability is.
        return null
    }
}
