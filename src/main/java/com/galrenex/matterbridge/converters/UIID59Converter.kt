/*
 * Describes the device to the bridge as a light and converts its state both ways between device
 * status maps and MQTT statuses. convertDeviceEntityToMqttInformation declares power, lightMode
 * and rssi and passes them to ConverterUtils to build the description.
 * convertDeviceStatusToMqttStatusList turns a map of changed fields into status messages.
 * convertMqttStatusToDeviceStatus turns an incoming power or lightMode status back into a device
 * status map. The methods share no state, so one instance can serve any number of calls.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformLightModeMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBrightWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformLightTypeWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.model.capabilities.LightModeSettings
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID59Converter : IEwelinkDeviceConverter {


    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {

        val profile = "light"

        val capabilities: Array<ProfileCapability> = arrayOf(
            ProfileCapability(
                capability = CapabilityMap.power.name,
                permission = Permission.UpdateUpdated.value
            ),
            ProfileCapability(
                capability = CapabilityMap.lightMode.name,
                settings = mapOf(
                    (CapabilityMap.lightMode.settings as LightModeSettings).cctMode to mapOf(
                        "value" to mapOf(
                            "name" to "cct",
                            "brightness" to mapOf("min" to 0, "max" to 100),
                            "colorTemperature" to mapOf("min" to 0, "max" to 100)
                        )
                    ),
                    (CapabilityMap.lightMode.settings as LightModeSettings).rgbMode to mapOf(
                        "value" to mapOf(
                            "name" to "rgb",
                            "brightness" to mapOf("min" to 0, "max" to 100),
                            "hue" to mapOf("min" to 0, "max" to 100),
                            "saturation" to mapOf("min" to 0, "max" to 100)
                        )
                    )
                ),
                permission = Permission.UpdateUpdated.value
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
        // The light entry is decided before the loop, so it always comes first in the list.
        // Example: diff {colorR:255, bright:40} emits only the light-type status, built from
        // newStatus, and no separate brightness status. Diff {bright:40} alone emits one
        // brightness status, built from diffStatus.
        mqttStates.apply {
            // A change of type or colour reports the full light state; otherwise only brightness
            if (listOf<String>("light_type", "colorR", "colorG", "colorB").any {
                    diffStatus.containsKey(it)
                }) {
                add(transformLightTypeWebSocket2Mqtt(newStatus))
            } else if (diffStatus.containsKey("bright")) {
                add(transformBrightWebSocket2Mqtt(diffStatus))
            }
        }
        // switch and rssi are read from diffStatus, where the key is known to be present, and they
        // appear in the map's key iteration order. Every other key, including those consumed
        // above, falls into the empty else branch. An empty diff yields an empty list.
        for (key in diffStatus.keys) {
            when (key) {
                "switch" -> mqttStates.add(
                    transformSwitchWebSocket2Mqtt(
                        diffStatus
                    )
                )

                "rssi" -> mqttStates.add(
                    transformRssiWebSocket2Mqtt(
                        diffStatus
                    )
                )

                else -> {}
            }
        }


        return mqttStates
    }


    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? = when (mqttStatus.capability) {
        CapabilityMap.power.name -> {
            transformPowerMqtt2WebSocket(mqttStatus)
        }

        CapabilityMap.lightMode.name -> transformLightModeMqtt2WebSocket(mqttStatus)

        else -> {
            null
        }
    }
}
