/*
 * Bridges a plug that has a single power capability plus rssi, in both directions. Device changes
 * under switches become a power-state status, and MQTT power statuses are turned back into a
 * switches update. Every other capability is ignored on the way back.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerToSwitchesMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitches2PowerStateWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID77Converter: IEwelinkDeviceConverter {

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ):BridgeDeviceInformation{
        // power carries UpdateUpdated permission while rssi has only Updated, in line with power
        // being the only capability that convertMqttStatusToDeviceStatus accepts.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "plug",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.power.name,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name,
                    permission = Permission.Updated.value
                ),
            ),
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        // switches produces one power-state status and rssi one signal status; other keys are
        // dropped, and an empty diff returns an empty list.
        return diffStatus.keys.mapNotNull {
            when(it) {
                "switches" -> transformSwitches2PowerStateWebSocket2Mqtt(
                    diffStatus
                )
                "rssi" -> transformRssiWebSocket2Mqtt(
                    diffStatus
                )
                else -> null
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Only the power capability maps back to the device, with the transform building the
        // switches payload from updateProperty and mqttStatus. rssi and anything else return null.
        return when(mqttStatus.capability){
            CapabilityMap.power.name -> transformPowerToSwitchesMqtt2WebSocket(updateProperty, mqttStatus)
            else -> null
        }
    }
}
