/*
 * Describes a motion sensor to the bridge with motion, illuminationLevel, battery and rssi
 * capabilities and turns its reported changes into MQTT statuses.
 * convertDeviceStatusToMqttStatusList makes two passes over the changed keys. The first handles
 * motion and brState, gated on trigTime; the second handles battery and rssi. All capabilities are
 * declared Updated only and convertMqttStatusToDeviceStatus always returns null, so nothing flows
 * back to the device.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBrStateWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformMotionWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID7002Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {

        val profile = "motionSensor"

        val capabilities: Array<ProfileCapability> = arrayOf(
            ProfileCapability(
                capability = CapabilityMap.motion.name,
                permission = Permission.Updated.value
            ),
            ProfileCapability(
                capability = CapabilityMap.illuminationLevel.name,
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
        val keySet = diffStatus.keys

        // Motion and light level are only reported together with a new trigger time
        if (keySet.contains("trigTime")) {
            // The two checks are independent, so one trigger can emit a motion status, a brState
            // status, both or neither, and both read from newStatus. Example: diff {trigTime:t,
            // motion:1, battery:80} gives motion then battery. Diff {motion:0} with no trigTime
            // gives an empty list.
            if (keySet.contains("motion")) {
                mqttStates.add(
                    transformMotionWebSocket2Mqtt(
                        newStatus
                    )
                )
            }

            if (keySet.contains("brState")) {
                mqttStates.add(
                    transformBrStateWebSocket2Mqtt(
                        newStatus
                    )
                )
            }
        }

        // This pass only reacts to battery and rssi. motion, brState and trigTime fall through the
        // when with no effect, so no status is emitted twice.
        for (key in keySet) {
            when (key) {
                "battery" -> {
                    // Battery and rssi come from diffStatus and are emitted whether or not
                    // trigTime changed. They always follow any motion or brState entry in the
                    // list.
                    mqttStates.add(transformBatteryWebSocket2Mqtt(diffStatus))
                }

                "rssi" -> {
                    mqttStates.add(transformRssiWebSocket2Mqtt(diffStatus))
                }


            }
        }

        return mqttStates
    }


    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? = null

}
