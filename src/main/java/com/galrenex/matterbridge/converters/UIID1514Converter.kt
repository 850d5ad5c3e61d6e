/*
 * Describes a curtain motor as a bridge profile and converts its state between device fields and
 * MqttStatus entries. The profile declares motorControl, percentage, motorClb and rssi.
 * Device-side changes to curtainAction, openPercent, motorClb and rssi each map to one status.
 * Only motorControl and percentage statuses map back to device fields. No state is kept between
 * calls, so each method works only from its own arguments.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformMotorControlToCurtainActionMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPercentageToOpenPercentMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformCurtainActionWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformMotorClbWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformOpenPercentWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID1514Converter: IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // motorClb is the only capability given Permission.UpdateUpdatedConfigure. motorControl
        // and percentage use UpdateUpdated, and rssi uses Updated.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "curtain",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.motorControl.name,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.percentage.name,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.motorClb.name,
                    permission = Permission.UpdateUpdatedConfigure.value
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
        return mutableListOf<MqttStatus>().apply {
            // Each of the four recognised keys produces at most one status, in diffStatus key
            // order. For example, {"openPercent": 40, "rssi": -55} gives two entries, the
            // openPercent one first. Every transform is given the whole diffStatus map.
            diffStatus.keys.forEach { key ->
                val result = when (key) {
                    "curtainAction" -> {
                        transformCurtainActionWebSocket2Mqtt(diffStatus)
                    }

                    "openPercent" -> {
                        transformOpenPercentWebSocket2Mqtt(diffStatus)
                    }

                    "motorClb" -> {
                        transformMotorClbWebSocket2Mqtt(diffStatus)
                    }

                    "rssi" -> {
                        transformRssiWebSocket2Mqtt(diffStatus)
                    }

                    else -> { null }
                }
                // The safe call keeps null out of the list, whether it comes from the else branch
                // or from a transform.
                result?.let { add(it) }
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // motorControl maps to curtainAction fields and percentage maps to openPercent fields.
        // motorClb and rssi are listed in the profile but return null here, as does any other
        // capability.
        return when (mqttStatus.capability) {
            CapabilityMap.motorControl.name -> {
                // Only mqttStatus is passed, and updateProperty is not used by either curtain
                // transform.
                transformMotorControlToCurtainActionMqtt2WebSocket(mqttStatus)
            }

            CapabilityMap.percentage.name -> {
                transformPercentageToOpenPercentMqtt2WebSocket(mqttStatus)
            }

            else -> null
        }
    }
}
