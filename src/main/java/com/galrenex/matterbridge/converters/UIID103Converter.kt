/*
 * Describes a light with power, a colour-temperature light mode and rssi, and converts its status
 * in both directions. Colour temperature is scaled between the websocket range 0 to 255 and the
 * MQTT range 0 to 100 through rangeConverter. The MQTT limits are also the ones advertised in the
 * capability settings. Changes to "ltype", "white" or "color" are collapsed into one lightMode
 * entry built from the full new status. Power and lightMode statuses coming from MQTT are
 * converted back into websocket maps.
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
import com.galrenex.matterbridge.utils.rangeConverter

class UIID103Converter: IEwelinkDeviceConverter {

    /**
     * The brightness limits appear only in the advertised cct settings and are not used in any
     * conversion here.
     */
    private var brightMin = 0

    private val brightMax = 100

    /**
     * The MQTT colour-temperature limits serve both as the advertised range and as one side of
     * each rangeConverter call. Changing them shifts the advertised values and the scaling
     * together.
     */
    private var mqttCTMin = 0

    private var webSocketCTMin = 0

    private val mqttCTMax = 100

    /**
     * This is the websocket-side upper limit for colour temperature. It is used as the source
     * bound when reporting and as the target bound when converting commands.
     */
    private val webSocketCTMax = 255

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // The advertised colorTemperature range uses the MQTT limits 0..100, matching the scale of
        // reported values.
        val capabilities = arrayOf(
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
                            "brightness" to mapOf("min" to brightMin, "max" to brightMax),
                            "colorTemperature" to mapOf(
                                "min" to mqttCTMin,
                                "max" to mqttCTMax
                            )
                        )
                    )
                ),
                permission = Permission.UpdateUpdatedConfigure.value
            ),
            ProfileCapability(
                capability = CapabilityMap.rssi.name,
                permission = Permission.Updated.value
            )
        )

        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(deviceEntity = deviceEntity,
            displayCategory = "light",
            capabilities = capabilities.toList(),
            isSyncMatter = isSyncMatter)
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): MutableList<MqttStatus> {
        val mqttStatusList: MutableList<MqttStatus> = mutableListOf()
        // If any of the three keys changed, exactly one lightMode entry is added, even when
        // several changed at once. It is built from newStatus so it reflects the whole current
        // state. This entry always comes before any switch or rssi entries.
        if (listOf("ltype", "white", "color").any { diffStatus.containsKey(it) }) {
            mqttStatusList.add(
                transformLTypeWebSocket2Mqtt(newStatus, colorTemperatureRangeConverter = { value ->
                    rangeConverter(value, webSocketCTMin, webSocketCTMax, mqttCTMin, mqttCTMax)
                })
            )
        }

        // Other changed keys, such as ltype, are skipped here because the block above already
        // covers them.
        diffStatus.keys.forEach { key ->
            when (key) {
                "switch" -> mqttStatusList.add(transformSwitchWebSocket2Mqtt(diffStatus))
                "rssi" -> mqttStatusList.add(transformRssiWebSocket2Mqtt(diffStatus))
            }
        }

        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        if (mqttStatus.capability == CapabilityMap.power.name)
            return transformPowerMqtt2WebSocket(mqttStatus)

        if (mqttStatus.capability == CapabilityMap.lightMode.name) {
            // The bounds are swapped relative to the reporting path, taking MQTT 0 to 100 as the
            // source and websocket 0 to 255 as the target, so commands scale back to the device
            // range.
            return transformLightModeToLTypeMqtt2WebSocket(mqttStatus, ctConverter = { value ->
                rangeConverter(value, mqttCTMin, mqttCTMax, webSocketCTMin, webSocketCTMax)
            })
        }

        // Rssi and any other capability give null, so they produce no device status.
        return null
    }
}
