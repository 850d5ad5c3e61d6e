/*
 * Converts between a two-outlet plug's device records and MQTT capability statuses.
 * convertDeviceEntityToMqttInformation declares two toggle capabilities, one per outlet, plus four
 * readings. convertDeviceStatusToMqttStatusList turns changed device fields into statuses, with
 * each numbered switch key mapped to its outlet index. convertMqttStatusToDeviceStatus sends
 * toggle commands back as numbered switch fields. The three fixed scale factors are the only
 * state, so the methods can be called in any order.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPowerToBooleanSwitchMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBooleanSwitchWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformCurrentWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformPowerToElectricPowerWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformVoltageWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID7020Converter: IEwelinkDeviceConverter {
    /**
     * Each factor multiplies whatever value the matching transform hands to its lambda below, so
     * 2.3 given to the voltage lambda comes back as 230.
     */
    private val powerScaleFactor: Float = 100f
    private val voltageScaleFactor: Float = 100f
    private val currentScaleFactor: Float = 100f

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Power is the only capability given Permission.UpdateUpdated and the only one
        // convertMqttStatusToDeviceStatus accepts; the four readings all get Permission.Updated.
        val powerCapability = ProfileCapability(CapabilityMap.power.name, permission = Permission.UpdateUpdated.value)
        val electricCurrentCapability = ProfileCapability(CapabilityMap.electricCurrent.name, permission=Permission.Updated.value)
        val voltageCapability = ProfileCapability(CapabilityMap.voltage.name, permission=Permission.Updated.value)
        val electricPowerCapability = ProfileCapability(CapabilityMap.electricPower.name, permission=Permission.Updated.value)
        val rssiCapability = ProfileCapability(CapabilityMap.rssi.name, permission=Permission.Updated.value)

        // The shared helper builds the bridge record from the entity under the "plug" category
        // with exactly these five capabilities, and isSyncMatter is passed through unchanged.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(deviceEntity, displayCategory = "plug", capabilities = listOf(
            powerCapability, electricCurrentCapability, voltageCapability, electricPowerCapability, rssiCapability
        ), isSyncMatter = isSyncMatter)
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val result = mutableListOf<MqttStatus>()
        // Each changed key yields at most one status, so a diff with "switch" and "power" changed
        // gives two entries. Every transform receives the whole diff map rather than the single
        // value. Keys outside these five fall to null and are skipped, and an empty diff returns
        // an empty list.
        diffStatus.keys.forEach {
            val mqttStatus = when (it) {
                "switch" -> {
                    transformBooleanSwitchWebSocket2Mqtt(diffStatus)
                }
                "rssi" -> {
                    transformRssiWebSocket2Mqtt(diffStatus)
                }
                "power" -> {
                    // The device field "power" feeds the electricPower status. The power
                    // capability is instead tied to "switch", as the reverse mapping below shows.
                    transformPowerToElectricPowerWebSocket2Mqtt(diffStatus) { power -> power * powerScaleFactor }
                }
                "voltage" -> {
                    transformVoltageWebSocket2Mqtt(diffStatus) { voltage -> voltage * voltageScaleFactor }
                }
                "current" -> {
                    transformCurrentWebSocket2Mqtt(diffStatus) { current -> current * currentScaleFactor }
                }
                else -> { null }
            }
            if (mqttStatus != null) {
                result.add(mqttStatus)
            }
        }
        return result
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Only power commands are translated, into a boolean switch update. Every other
        // capability, including the four readings, returns null.
        return when (mqttStatus.capability) {
            CapabilityMap.power.name -> {
                transformPowerToBooleanSwitchMqtt2WebSocket(mqttStatus)
            }
            else -> { null }
        }
    }
}
