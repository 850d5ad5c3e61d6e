/*
 * Exposes a light with power, a color-temperature light mode and signal strength, and converts its
 * status in both directions. Whenever any of ltype, white or color changed, light mode is reported
 * as one status rebuilt from the full new status. rssi and switch are mapped from the diff key by
 * key. Incoming power and lightMode statuses are turned back into device fields; everything else
 * yields null.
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

class UIID135Converter : IEwelinkDeviceConverter {
    /**
     * These are the bounds published for the cct mode's brightness and colorTemperature, each 0 to
     * 100. They are read each time the profile is built.
     */
    private var brightMin = 0
    private val brightMax = 100
    private var ctMin = 0
    private val ctMax = 100

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        val deviceType = "light"

        // Only the cct mode is declared, keyed by LightModeSettings.cctMode, with brightness and
        // colorTemperature ranges taken from the fields above. The cast throws ClassCastException
        // if lightMode.settings is some other type. lightMode uses UpdateUpdatedConfigure, power
        // uses UpdateUpdated and rssi uses Updated.
        val capabilities = listOf(
            ProfileCapability(
                CapabilityMap.power.name,
                null,
                null,
                Permission.UpdateUpdated.value
            ),
            ProfileCapability(
                CapabilityMap.lightMode.name,
                mapOf(
                    (CapabilityMap.lightMode.settings as LightModeSettings).cctMode to (mapOf(
                        "value" to mapOf(
                            "name" to "cct",
                            "brightness" to mapOf(
                                "min" to brightMin,
                                "max" to brightMax
                            ),
                            "colorTemperature" to mapOf(
                                "min" to ctMin,
                                "max" to ctMax
                            )
                        )
                    ))
                ),
                null,
                Permission.UpdateUpdatedConfigure.value
            ),
            ProfileCapability(
                CapabilityMap.rssi.name, null, null, Permission.Updated.value
            ),
        )

        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = deviceType,
            capabilities = capabilities,
            isSyncMatter = isSyncMatter,
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()
        // A change to any one of the three keys is enough. For example, a diff holding only white
        // still triggers a rebuild. The transformer is given newStatus, so it sees the complete
        // current status rather than only the changed field.
        val needChangeLightMode = listOf(
            "ltype",
            "white",
            "color",
        ).any { diffStatus.containsKey(it) }
        if (needChangeLightMode) {
            // This status is added before the per-key statuses, and at most once even when all
            // three keys changed.
            val lightMode = transformLTypeWebSocket2Mqtt(newStatus)
            mqttStatusList.add(lightMode)
        }
        // ltype, white and color have no case here because they were handled above. Note that the
        // key here is the singular switch.
        for (key in diffStatus.keys) {
            when (key) {
                "rssi" -> {
                    mqttStatusList.add(transformRssiWebSocket2Mqtt(diffStatus))
                }

                "switch" -> {
                    mqttStatusList.add(transformSwitchWebSocket2Mqtt(diffStatus))
                }
            }
        }

        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        val capability = mqttStatus.capability
        // power and lightMode pass only mqttStatus. rssi and any other capability return null.
        if (capability == CapabilityMap.power.name) {
            //开关指令
            return transformPowerMqtt2WebSocket(mqttStatus)
        } else if (capability == CapabilityMap.lightMode.name) {
            return transformLightModeToLTypeMqtt2WebSocket(mqttStatus)
        }
        return null
    }
}
