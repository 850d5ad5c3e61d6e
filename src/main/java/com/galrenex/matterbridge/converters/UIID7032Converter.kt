/*
 * Maps a metering plug between its stored entity, websocket status maps and MQTT statuses. The
 * profile pairs an on/off power capability (UpdateUpdated) with electricCurrent, voltage,
 * electricPower and rssi (all Updated). The status path turns each of five recognised changed keys
 * into at most one MQTT status. The reverse path accepts only power and returns null for
 * everything else. No state is kept between calls.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerToSwitchesMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformCurrentWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformPowerToElectricPowerWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitches2PowerStateWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformVoltageWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID7032Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation =
        ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "plug",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.power.name,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.electricCurrent.name,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.voltage.name,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.electricPower.name,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name,
                    permission = Permission.Updated.value
                )
            ),
            isSyncMatter = isSyncMatter
        )

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val res = mutableListOf<MqttStatus>()
        // Each transform receives the whole diffStatus. For example, a diff {current, power,
        // other} yields the results of transformCurrentWebSocket2Mqtt and then
        // transformPowerToElectricPowerWebSocket2Mqtt, in key order, and other is ignored.
        diffStatus.keys.forEach { key ->
            var mqttStatus: MqttStatus? = null
            when (key) {
                "switches" -> {
                    mqttStatus = transformSwitches2PowerStateWebSocket2Mqtt(diffStatus)
                }

                "rssi" -> {
                    mqttStatus = transformRssiWebSocket2Mqtt(diffStatus)
                }

                "power" -> {
                    // The websocket power key goes to the electricPower transform, not to the
                    // on/off power capability handled by the switches branch.
                    mqttStatus = transformPowerToElectricPowerWebSocket2Mqtt(diffStatus)
                }

                "voltage" -> {
                    mqttStatus = transformVoltageWebSocket2Mqtt(diffStatus)
                }

                "current" -> {
                    mqttStatus = transformCurrentWebSocket2Mqtt(diffStatus)
                }
            }
            // Null results are dropped, so a key whose transform returns null adds nothing to the
            // list.
            mqttStatus?.let { res.add(it) }
        }

        return res
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        var res: Map<String, Any?>? = null
        when (mqttStatus.capability) {
            // Only the on/off power capability maps back to a device status, through
            // transformPowerToSwitchesMqtt2WebSocket. The electricCurrent, voltage, electricPower
            // and rssi capabilities all return null.
            CapabilityMap.power.name -> {
                res = transformPowerToSwitchesMqtt2WebSocket(updateProperty, mqttStatus)
            }
        }
        return res
    }
}
