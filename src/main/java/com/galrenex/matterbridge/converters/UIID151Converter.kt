/*
 * Translates status between one air-conditioner device and MQTT capability statuses in both
 * directions, and describes the device's capability profile. Changed status keys go through
 * convertDeviceStatusToMqttStatusList and come out as MqttStatus entries. An incoming MqttStatus
 * is routed by its capability name in convertMqttStatusToDeviceStatus to a map for the device.
 * convertDeviceEntityToMqttInformation declares the capabilities, ranges and permissions that the
 * other two methods work with. The class keeps no state, so its methods may be called in any
 * order.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformHorizontalSwingMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformThermostatTargetSetpointMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformVerticalSwingMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformModeMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformWindSpeedMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformIndoorTemperatureWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformModeToModeValueWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformPowerWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformTemperatureWithSmallWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformWindSpeedWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformWindSwingLrWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformWindSwingUdWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID151Converter : IEwelinkDeviceConverter {
    /**
     * Builds the status list from the keys that changed; keys not matched below add nothing, so an
     * empty diff gives an empty list.
     */
    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String, diffStatus: Map<String, Any>, newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val list = mutableListOf<MqttStatus>()
        // Either temperature key in the diff yields one combined status rather than one per key,
        // and it is added before the per-key loop, so it always comes first in the list.
        if (listOf(
                "temperature",
                "small_temperature"
            ).any { diffStatus.containsKey(it) }
        ) {
            // Receives newStatus instead of diffStatus, so when only one of the two keys changed
            // the converter still gets the current value of the other.
            list.add(transformTemperatureWithSmallWebSocket2Mqtt(newStatus))
        }
        // Each diff key is visited once, in the map's iteration order, which sets the order of the
        // remaining entries; "temperature" and "small_temperature" reach the else branch here
        // because they were handled above.
        diffStatus.keys.forEach { key ->
            when (key) {
                "power" -> list.add(transformPowerWebSocket2Mqtt(diffStatus))
                "mode" -> list.add(transformModeToModeValueWebSocket2Mqtt(diffStatus))
                "rssi" -> list.add(transformRssiWebSocket2Mqtt(diffStatus))
                "wind_speed" -> list.add(transformWindSpeedWebSocket2Mqtt(diffStatus))
                // converted but not added to the reported list
                "indoor_temperature" -> transformIndoorTemperatureWebSocket2Mqtt(
                    diffStatus
                )

                "wind_swing_lr" -> list.add(transformWindSwingLrWebSocket2Mqtt(
                    diffStatus
                ))

                "wind_swing_ud" -> list.add(transformWindSwingUdWebSocket2Mqtt(
                    diffStatus
                ))

                else -> Unit
            }
        }
        return list
    }

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Advertises the airConditioner profile. Mode accepts only cool, heat, auto, fan and dry.
        // The target setpoint runs from 16 to 30 in steps of 0.5, so 16, 16.5 and so on up to 30
        // give 29 settable values. The two !! component lookups throw if CapabilityMap has no
        // component for mode or thermostatTargetSetpoint. Temperature and rssi carry Updated
        // permission, and the rest carry UpdateUpdated.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity, displayCategory = "airConditioner", capabilities = listOf(
                ProfileCapability(
                    CapabilityMap.power.name,
                    permission = Permission.UpdateUpdated.value
                ), ProfileCapability(
                    CapabilityMap.mode.name,
                    mapOf(
                        "supportedValues" to mapOf(
                            "type" to "enum",
                            "permission" to "01",
                            "values" to listOf("cool", "heat", "auto", "fan", "dry")
                        )
                    ),
                    name = CapabilityMap.mode.component!!.airConditionerMode,
                    permission = Permission.UpdateUpdated.value
                ), ProfileCapability(
                    CapabilityMap.thermostatTargetSetpoint.name, mapOf(
                        "temperatureRange" to mapOf(
                            "type" to "numeric",
                            "permission" to "01",
                            "min" to 16,
                            "max" to 30,
                            "step" to 0.5
                        )
                    ), name = CapabilityMap.thermostatTargetSetpoint.component!!.manualMode,
                    permission = Permission.UpdateUpdated.value
                ), ProfileCapability(
                    CapabilityMap.temperature.name, permission = Permission.Updated.value
                ), ProfileCapability(
                    CapabilityMap.horizontalSwing.name,
                    permission = Permission.UpdateUpdated.value
                ), ProfileCapability(
                    CapabilityMap.verticalSwing.name,
                    permission = Permission.UpdateUpdated.value
                ), ProfileCapability(
                    CapabilityMap.windSpeed.name, permission = Permission.UpdateUpdated.value
                ), ProfileCapability(
                    CapabilityMap.rssi.name, permission = Permission.Updated.value
                )
            ), isSyncMatter = isSyncMatter
        )
    }


    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty, mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Dispatches on the capability name alone, and any capability not listed here returns
        // null, so no device write is produced for it.
        return when (mqttStatus.capability) {
            // An incoming target setpoint capability is turned into a target setpoint write.
            CapabilityMap.thermostatTargetSetpoint.name -> transformThermostatTargetSetpointMqtt2WebSocket(
                mqttStatus
            )

            // Wind speed, both swing axes and mode each have their own converter that gets only
            // the MqttStatus; updateProperty is not passed to any branch in this method.
            CapabilityMap.windSpeed.name -> transformWindSpeedMqtt2WebSocket(mqttStatus)
            CapabilityMap.horizontalSwing.name -> transformHorizontalSwingMqtt2WebSocket(mqttStatus)
            CapabilityMap.verticalSwing.name -> transformVerticalSwingMqtt2WebSocket(mqttStatus)
            CapabilityMap.mode.name -> transformModeMqtt2WebSocket(mqttStatus)
            else -> null
        }
    }
}
