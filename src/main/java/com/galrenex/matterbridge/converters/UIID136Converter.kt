/*
 * Adapts a light device between its stored device record, its websocket status fields and MQTT
 * capability statuses. The description method advertises three capabilities: power, a light mode
 * with cct and rgb submodes, and rssi. The light-mode ranges are taken from the private fields at
 * the end of the class. Websocket diffs become a list of MQTT statuses, and incoming MQTT power
 * and light-mode statuses become device status maps through the shared protocol transform
 * functions. Nothing is written between calls, so each method's result depends only on its
 * arguments and those fields.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformLightModeToLTypeMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformLTypeWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.model.capabilities.LightModeSettings
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID136Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(deviceEntity: DeviceEntity, isSyncMatter: Boolean): BridgeDeviceInformation {
        // Power can be both updated and reported, light mode can also be configured, and rssi is
        // only reported. The light-mode settings are keyed by the cctMode and rgbMode keys of
        // LightModeSettings. Each holds a "value" map with a mode name and min/max ranges, for
        // example brightness min 0 and max 100. The casts throw ClassCastException if the settings
        // object is of another type.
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
        // The array is turned into a list, and the device is described under the "light" display
        // category.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "light",
            capabilities = capabilities.asList(),
            isSyncMatter = isSyncMatter
        )
    }

    /**
     * Builds statuses only for changed keys: at most one light-mode status, plus one each for
     * switch and rssi.
     */
    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val statusList = mutableListOf<MqttStatus>()
        // A change to any of these three keys yields a single light-mode status, even if all three
        // changed.
        if (diffStatus.keys.any { key ->
                key in listOf("ltype", "white", "color")
        }) {
            // The light-mode status is built from newStatus rather than the diff, so fields that
            // did not change are still available to it. It is added first, ahead of any switch or
            // rssi status.
            statusList.add(transformLTypeWebSocket2Mqtt(newStatus))
        }
        // Keys other than switch and rssi, including ltype, white and color, map to null here and
        // produce nothing.
        diffStatus.keys.forEach { key ->
            val mqttStatus = when(key) {
                // switch summary.
                "switch" -> {
                    // The transform is handed the whole diff map, not just the switch value.
                    transformSwitchWebSocket2Mqtt(diffStatus)
                }
                "rssi" -> {
                    transformRssiWebSocket2Mqtt(diffStatus)
                }
                else -> null
            }
            // Only non-null results are kept, so unknown keys leave no gaps in the list.
            if (mqttStatus != null) {
                statusList.add(mqttStatus)
            }
        }
        return statusList
    }


    /**
     * Only power and light mode are mapped; rssi and any other capability return null.
     */
    override suspend fun convertMqttStatusToDeviceStatus(updateProperty: UpdateProperty, mqttStatus: MqttStatus): Map<String, Any?>? {
        return when(mqttStatus.capability) {
            CapabilityMap.power.name -> {
                transformPowerMqtt2WebSocket(mqttStatus)
            }
            CapabilityMap.lightMode.name -> {
                transformLightModeToLTypeMqtt2WebSocket(mqttStatus)
            }
            else -> {
                null
            }
        }
    }

    /**
     * Every light-mode attribute is advertised with the range 0 to 100. The minimums are declared
     * var and the maximums val. These fields are initialised at construction, so they are set
     * before any method reads them.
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
