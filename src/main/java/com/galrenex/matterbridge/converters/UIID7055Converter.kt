/*
 * Describes a motion sensor to the bridge and turns its reported status changes into MQTT status
 * messages. Registration builds a profile with motion, illumination, battery and rssi
 * capabilities. Status updates are mapped key by key from the changed fields, and motion is
 * derived from the trigTime key. Nothing flows back: an MQTT status passed to the reverse
 * conversion produces no device status.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformHumanToMotionWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformIlluminationWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID7055Converter: IEwelinkDeviceConverter {

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation =
        ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "motionSensor",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.motion.name,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.illumination.name,
                    permission = Permission.UpdatedConfigure.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.battery.name,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name,
                    permission = Permission.Updated.value
                ),
            ),
            isSyncMatter = isSyncMatter,
        )

    /**
     * Walks the keys of diffStatus in the map's own order and emits one status for each recognised
     * key; each transform receives the whole map and reads its own field. trigTime is the
     * exception: it is handed newStatus rather than diffStatus, so the motion transform sees the
     * complete current state. Keys other than the four listed are dropped by mapNotNull, and an
     * empty diff gives an empty list.
     */
    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> =
        diffStatus.keys.mapNotNull { statusKey ->
            when (statusKey) {
                "battery" -> transformBatteryWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                "trigTime" -> transformHumanToMotionWebSocket2Mqtt(newStatus)
                "illumination" -> transformIlluminationWebSocket2Mqtt(diffStatus)
                else -> null
            }
        }

    /**
     * Returns null for every capability, so no MQTT write is turned into a device status.
     */
    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? = null
}
