/*
 * Describes a motion sensor that also reports light level and signal strength, and turns its
 * changed fields into MQTT statuses. Motion and light are reported only as part of a trigger
 * event, while signal strength is reported whenever it changes. Incoming MQTT statuses are never
 * mapped back to the device.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBrStateWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformHumanToMotionWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID7016Converter: IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(deviceEntity: DeviceEntity, isSyncMatter: Boolean): BridgeDeviceInformation {
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            capabilities = listOf(
                ProfileCapability(capability = CapabilityMap.motion.name, permission = Permission.Updated.value),
                ProfileCapability(capability = CapabilityMap.illuminationLevel.name, permission = Permission.Updated.value),
                ProfileCapability(capability = CapabilityMap.rssi.name, permission = Permission.Updated.value),
            ),
            displayCategory = "motionSensor",
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()
        val diffKeys = diffStatus.keys

        // A change to human or brState alone is ignored; each is emitted only when trigTime
        // changed in the same diff, and then it is read from newStatus, the full current state,
        // rather than from the diff. For example, a diff of trigTime and human yields one motion
        // status, while human alone yields none.
        if (diffKeys.contains("trigTime")) {
            if (diffKeys.contains("human"))
                mqttStatusList.add(transformHumanToMotionWebSocket2Mqtt(newStatus))
            if (diffKeys.contains("brState"))
                mqttStatusList.add(transformBrStateWebSocket2Mqtt(newStatus))
        }

        // Signal strength is appended after any trigger statuses, so motion and light come first
        // in the returned list.
        diffKeys.forEach { key ->
            if (key == "rssi") {
                mqttStatusList.add(transformRssiWebSocket2Mqtt(diffStatus))
            }
        }

        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        return null
    }
}
