/*
 * Describes a contact sensor to the bridge with contact, tamperAlert, battery and rssi
 * capabilities and turns its reported changes into MQTT statuses. Each changed key is handled on
 * its own. convertMqttStatusToDeviceStatus returns null for every status, so data flows only from
 * device to MQTT. The methods keep no state.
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

class UIID7003Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {

        val profile = "contactSensor"

        val capabilities: Array<ProfileCapability> = arrayOf(
            ProfileCapability(
                capability = CapabilityMap.contact.name,
                permission = Permission.Updated.value
            ),
            ProfileCapability(
                capability = CapabilityMap.tamperAlert.name,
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

        for (key in diffStatus.keys) {
            // trigTime is the only key whose status is built from newStatus, through
            // transformLockWebSocket2Mqtt, so that transform can use fields that did not change in
            // this report. battery and rssi read from diffStatus. Any other key maps to null.
            val state: MqttStatus? = when (key) {
                "trigTime" -> transformLockWebSocket2Mqtt(newStatus)
                "battery" -> transformBatteryWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                else -> null
            }

            // Nulls from the else branch are dropped. For example, diff {trigTime:t, rssi:-65,
            // plus an unrelated key} gives two statuses in the map's key order, and an empty diff
            // gives an empty list.
            if (state != null) {
                mqttStates.add(state)
            }
        }

        return mqttStates
    }


    /**
     * Always null whatever the capability, in line with the Updated-only permissions declared for
     * every capability above.
     */
    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? = null

}
