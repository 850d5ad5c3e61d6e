/*
 * Adapts a light device whose websocket state uses mode, per-channel colour, bright and colorTemp
 * fields, in both directions between MQTT and the device. The advertised power, light-mode and
 * rssi capabilities, with their 0 to 100 ranges from the private fields, match the layout used for
 * the light-type converter. In both directions a lambda is passed to the light-mode transform, and
 * it maps a value v on the 0 to 100 scale to 100 - v. Because that mapping is its own inverse, a
 * value sent out and read back returns unchanged. Switch and rssi diffs are translated separately
 * and appended after the light-mode status.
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
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.model.capabilities.LightModeSettings
import com.galrenex.matterbridge.utils.ConverterUtils

/**
 * Implements IEwelinkDeviceConverter for one device type; it holds no state beyond the
 * constant-initialised range fields.
 */
class UIID137Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(deviceEntity: DeviceEntity, isSyncMatter: Boolean): BridgeDeviceInformation {
        // The capability list has the same three entries as the light description: power, light
        // mode with cct and rgb ranges, and rssi. The LightModeSettings casts fail with
        // ClassCastException if the settings object has another type.
        val capabilities = arrayOf(
            ProfileCapability(CapabilityMap.power.name, null, null, Permission.UpdateUpdated.value),
            ProfileCapability(
                CapabilityMap.lightMode.name,
                mapOf(
                    Pair((CapabilityMap.lightMode.settings as LightModeSettings).cctMode, mapOf(
                        Pair("value", mapOf(
                            Pair("name", "cct"),
                            Pair("brightness", mapOf(
                                Pair("min", brightMin),
                                Pair("max", brightMax)
                            )),
                            Pair("colorTemperature", mapOf(
                                Pair("min", ctMin),
                                Pair("max", ctMax)
                            ))
                        ))
                    )),
                    Pair((CapabilityMap.lightMode.settings as LightModeSettings).rgbMode, mapOf(
                        Pair("value", mapOf(
                            Pair("name", "rgb"),
                            Pair("brightness", mapOf(
                                Pair("min", brightMin),
                                Pair("max", brightMax)
                            )),
                            Pair("hue", mapOf(
                                Pair("min", hueMin),
                                Pair("max", hueMax)
                            )),
                            Pair("saturation", mapOf(
                                Pair("min", saturationMin),
                                Pair("max", saturationMax)
                            ))
                        ))
                    ))
                ),
                null,
                Permission.UpdateUpdatedConfigure.value
            ),
            ProfileCapability(CapabilityMap.rssi.name, null, null, Permission.Updated.value)
        )
        // The device is published under the "light" display category.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "light",
            capabilities = capabilities.asList(),
            isSyncMatter = isSyncMatter
        )
    }
    /**
     * Produces at most one light-mode status, followed by one status per changed switch or rssi
     * key.
     */
    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val statusList = mutableListOf<MqttStatus>()
        // Any one of these six keys is enough to rebuild the whole mode status from newStatus. For
        // example, a change to colorG alone still passes all colour fields to the transform.
        // Through the lambda, a stored strength of 30 becomes 70.
        if (diffStatus.keys.any { key ->
                key in listOf("mode", "colorR", "colorG", "colorB", "bright", "colorTemp")
        }) {
            // the value is inverted on the 0-100 scale
            statusList.add(transformModeWebSocket2Mqtt(newStatus) { componentRGBStrength ->
                100 - componentRGBStrength
            })
        }
        // This when is a statement without an else branch, so any other key is ignored. The
        // transforms' results are added directly, without a null check.
        diffStatus.keys.forEach { key ->
            when(key) {
                // switch summary.
                "switch" -> {
                    // The whole diff map is handed to the switch transform.
                    statusList.add(transformSwitchWebSocket2Mqtt(diffStatus))
                }
                "rssi" -> {
                    statusList.add(transformRssiWebSocket2Mqtt(diffStatus))
                }
            }
        }
        return statusList
    }


    /**
     * Only power and light mode are converted; every other capability, including rssi, returns
     * null.
     */
    override suspend fun convertMqttStatusToDeviceStatus(updateProperty: UpdateProperty, mqttStatus: MqttStatus): Map<String, Any?>? {
        return when(mqttStatus.capability) {
            CapabilityMap.power.name -> {
                transformPowerMqtt2WebSocket(mqttStatus)
            }
            CapabilityMap.lightMode.name -> {
                // This applies the same inversion in the outgoing direction. For example, a
                // brightness of 70 is sent to the device as 30, which reverses the 30 to 70 step
                // of the status path.
                transformLightModeToModeMqtt2WebSocket(mqttStatus) { brightness ->
                    100 - brightness
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * Each range is 0 to 100, and these values are read when the light-mode description is built.
     */
    private var brightMin: Int = 0
    private val brightMax: Int = 100
    private var ctMin: Int = 0
    private val ctMax: Int = 100
    private var hueMin: Int = 0
    private val hueMax: Int = 100
    private var saturationMin: Int = 0
    private val saturationMax: Int = 100
}
