/*
 * Describes a light with on/off power and two colour modes, cct and rgb, and translates between
 * its status fields and MQTT. The profile advertises 0 to 100 ranges held in the converter's
 * fields. Incoming changes to any colour field are folded into one lightMode status built from the
 * full new status. Outgoing lightMode commands pass through the same 100 - v conversion, which
 * undoes itself.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformLightModeToModeMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformModeWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchWebSocket2Mqtt
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.model.capabilities.LightModeSettings
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID173Converter : IEwelinkDeviceConverter {
    /**
     * These are the bounds written into the lightMode settings for brightness, colour temperature,
     * hue and saturation; each range is 0 to 100.
     */
    private var brightMin = 0
    private val brightMax = 100
    private var ctMin = 0
    private val ctMax = 100
    private var hueMin = 0
    private val hueMax = 100
    private var saturationMin = 0
    private val saturationMax = 100

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ) =
        ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "light",
            capabilities = listOf(
                ProfileCapability(
                    CapabilityMap.power.name, permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    CapabilityMap.lightMode.name,
                    settings = mapOf(
                        (CapabilityMap.lightMode.settings as LightModeSettings).cctMode to mapOf(
                            "value" to mapOf(
                                "name" to "cct",
                                "brightness" to mapOf("min" to brightMin, "max" to brightMax),
                                "colorTemperature" to mapOf("min" to ctMin, "max" to ctMax)
                            )
                        ),
                        (CapabilityMap.lightMode.settings).rgbMode to mapOf(
                            "value" to mapOf(
                                "name" to "rgb",
                                "brightness" to mapOf("min" to brightMin, "max" to brightMax),
                                "hue" to mapOf("min" to hueMin, "max" to hueMax),
                                "saturation" to mapOf("min" to saturationMin, "max" to saturationMax)
                            )
                        )
                    ),
                    permission = Permission.UpdateUpdatedConfigure.value
                ),
                ProfileCapability(
                    CapabilityMap.rssi.name, permission = Permission.Updated.value
                )
            ),
            isSyncMatter = isSyncMatter
        )

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val list = mutableListOf<MqttStatus>()
        // A change to any of these fields alters the lightMode status, so a change to just one of
        // them, for example only bright, still needs the others.
        val modeProperties = listOf(
            "mode", "colorR", "colorG", "colorB", "bright", "colorTemp"
        )
        val containsMode = modeProperties.any {
            diffStatus.containsKey(it)
        }
        if (containsMode) {
            // The status is built from newStatus, not diffStatus, so the transform sees every
            // colour field and not only the changed one. Only one status is added however many
            // colour fields changed, and it comes before any switch or rssi status.
            list.add(transformModeWebSocket2Mqtt(newStatus) {
                // The conversion maps v to 100 - v, so 30 becomes 70 and 0 becomes 100.
                100 - it
            })
        }

        // switch and rssi are handled one by one from the diff. The colour keys were dealt with
        // above and match no branch here.
        diffStatus.keys.forEach { property ->
            when (property) {
                "switch" -> {
                    list.add(transformSwitchWebSocket2Mqtt(diffStatus))
                }

                "rssi" -> {
                    list.add(transformRssiWebSocket2Mqtt(diffStatus))
                }
            }
        }

        return list
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Only power and lightMode are translated; rssi or any other capability gives null.
        val property = when (mqttStatus.capability) {
            CapabilityMap.power.name -> {
                transformPowerMqtt2WebSocket(mqttStatus)
            }

            CapabilityMap.lightMode.name -> {
                transformLightModeToModeMqtt2WebSocket(mqttStatus) {
                    // This is the same conversion as on the way in. Applying it twice returns the
                    // starting value (30 to 70 to 30), so both directions agree.
                    100 - it
                }
            }

            else -> null
        }

        return property
    }
}
