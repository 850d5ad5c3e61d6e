/*
 * Translates one colour light between the websocket status map and MQTT capability messages in
 * both directions, and builds its device profile. convertDeviceEntityToMqttInformation advertises
 * three capabilities: power, a lightMode capability with cct and rgb mode settings, and rssi.
 * convertDeviceStatusToMqttStatusList turns changed websocket keys into MQTT statuses, and
 * convertMqttStatusToDeviceStatus turns one MQTT status back into a websocket map. Both directions
 * share the colour temperature bounds and swap source and target ranges, so each is the inverse of
 * the other. The class holds only constant fields, so calls need no particular order.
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

class UIID104Converter : IEwelinkDeviceConverter {
    /**
     * Brightness bounds appear only in the cct and rgb mode settings of the profile; no conversion
     * in this class reads them.
     */
    private val brightMax = 100
    private val brightMin = 0

    /**
     * Websocket side of the colour temperature mapping, 0..255. The profile advertises the MQTT
     * range, not this one.
     */
    private val webSocketCTMax = 255
    private val webSocketCTMin = 0

    /**
     * MQTT side of colour temperature. It is advertised in the cct mode settings, is the target
     * range when reading websocket status, and is the source range when writing a command back.
     */
    private val mqttCTMax = 100
    private val mqttCTMin = 0

    /**
     * Hue and saturation bounds appear only in the rgb mode settings; no conversion in this class
     * rescales them.
     */
    private val hueMax = 100
    private val hueMin = 0

    private val saturationMax = 100
    private val saturationMin = 0

    /**
     * Builds the profile through the shared ConverterUtils helper with display category light.
     * lightMode is the only capability that carries settings and the only one with
     * UpdateUpdatedConfigure permission; rssi is report-only through Updated. Both settings keys
     * come from casting CapabilityMap.lightMode.settings to LightModeSettings, which throws
     * ClassCastException if that object is another type.
     */
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "light",
            capabilities = listOf(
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
                                "brightness" to mapOf(
                                    "min" to brightMin,
                                    "max" to brightMax
                                ),
                                "colorTemperature" to mapOf(
                                    "min" to mqttCTMin,
                                    "max" to mqttCTMax
                                )
                            )
                        ),
                        (CapabilityMap.lightMode.settings as LightModeSettings).rgbMode to mapOf(
                            "value" to mapOf(
                                "name" to "rgb",
                                "brightness" to mapOf(
                                    "min" to brightMin,
                                    "max" to brightMax
                                ),
                                "hue" to mapOf(
                                    "min" to hueMin,
                                    "max" to hueMax
                                ),
                                "saturation" to mapOf(
                                    "min" to saturationMin,
                                    "max" to saturationMax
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
            ),
            isSyncMatter = isSyncMatter
        )
    }

    // webSocket协议转mqtt协议
    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val resultList = mutableListOf<MqttStatus>()

        // 检查是否需要生成lightMode的MQTT状态
        if (listOf("ltype", "white", "color").any { diffStatus.containsKey(it) }) {
            // A change to any of ltype, white or color yields exactly one lightMode status, even
            // when all three changed. It is built from newStatus rather than diffStatus, so values
            // that did not change are still present. The lambda rescales colour temperature from
            // the websocket range 0..255 to the MQTT range 0..100.
            resultList.add(
                transformLTypeWebSocket2Mqtt(newStatus) { value ->
                    rangeConverter(value, webSocketCTMin, webSocketCTMax, mqttCTMin, mqttCTMax)
                }
            )
        }

        // 遍历diffStatus中的键
        diffStatus.keys.forEach { key ->
            when (key) {
                "switch" -> resultList.add(transformSwitchWebSocket2Mqtt(diffStatus))
                "rssi" -> resultList.add(transformRssiWebSocket2Mqtt(diffStatus))
            }
        }

        // The lightMode entry, when present, comes first, followed by switch and rssi in
        // diffStatus key order. An empty diff gives an empty list. The switch and rssi results are
        // added as returned, not through ?.let.
        return resultList
    }

    // mqtt协议转webSocket协议
    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {

        // 根据capability处理MQTT消息
        when (mqttStatus.capability) {
            // Only power and lightMode are accepted. rssi, which is report-only, and any unknown
            // capability return null, so no websocket update is produced.
            CapabilityMap.power.name -> return transformPowerMqtt2WebSocket(mqttStatus)
            // This lambda is the inverse of the one in the status path: it takes colour
            // temperature from 0..100 back to 0..255.
            CapabilityMap.lightMode.name -> return transformLightModeToLTypeMqtt2WebSocket(mqttStatus) { value ->
                // 色温范围由mqtt转换为webSocket
                rangeConverter(value, mqttCTMin, mqttCTMax, webSocketCTMin, webSocketCTMax)
            }
            else -> return null
        }
    }
}
