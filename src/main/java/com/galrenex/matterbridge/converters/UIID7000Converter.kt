/*
 * Describes a battery-powered button to the bridge with press, battery and rssi capabilities and
 * turns its reported changes into MQTT statuses. Every capability is declared with
 * Permission.Updated, and convertMqttStatusToDeviceStatus returns null for any input, so data
 * flows only from device to MQTT. The methods keep no state.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformKeyWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID7000Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {

        val profile = "button"

        val capabilities: Array<ProfileCapability> = arrayOf(
            ProfileCapability(
                capability = CapabilityMap.press.name,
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

        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = profile,
            capabilities = capabilities.toList(),
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStates = mutableListOf<MqttStatus>()

        // Output follows the map's key iteration order. Keys other than the three below are
        // ignored because the when has no else branch, so an empty diff, or one with only other
        // keys, yields an empty list.
        for (key in diffStatus.keys) {
            when (key) {
                // A new trigger time means a key press
                "trigTime" -> {
                    // The press status is built from newStatus rather than diffStatus, so the
                    // transform can read fields that did not change in this report and are
                    // therefore absent from the diff.
                    mqttStates.add(
                        transformKeyWebSocket2Mqtt(
                            newStatus
                        )
                    )
                }

                "battery" -> {
                    // battery and rssi read from diffStatus, which is known to hold the key in
                    // these branches. Example: diff {battery:80, rssi:-70} yields a battery status
                    // and an rssi status.
                    mqttStates.add(
                        transformBatteryWebSocket2Mqtt(
                            diffStatus
                        )
                    )
                }

                "rssi" -> {
                    mqttStates.add(
                        transformRssiWebSocket2Mqtt(
                            diffStatus
                        )
                    )
                }


            }
        }

        return mqttStates
    }


    /**
     * Always null, whatever the capability: no MQTT status is translated back into a device status
     * for this device.
     */
    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? = null


}
