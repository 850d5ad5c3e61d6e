/*
 * Converts between a three-outlet plug's device records and MQTT capability statuses.
 * convertDeviceEntityToMqttInformation declares three per-outlet toggles and four readings.
 * convertDeviceStatusToMqttStatusList maps switch_00 to switch_02 onto outlet indexes 0 to 2 and
 * scales power, voltage and current by 100. convertMqttStatusToDeviceStatus turns toggle commands
 * back into numbered switch fields. The scale factors are fixed, so no call order is needed.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformToggleToSerialNumberSwitchMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformCurrentWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformPowerToElectricPowerWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSerialNumberSwitchWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformVoltageWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.model.capabilities.ToggleComponent
import com.galrenex.matterbridge.utils.ConverterUtils

/**
 * Converts between a two-outlet plug's device records and MQTT capability statuses. The toggle
 * capabilities carry outlet names from the toggle component, and incoming switch_00 and switch_01
 * fields map to outlet indexes 0 and 1. Power, voltage and current are scaled by 100 on the way
 * out. Toggle commands coming back are turned into numbered switch fields. The only state is three
 * fixed factors, so the methods can be called in any order.
 */
class UIID7021Converter : IEwelinkDeviceConverter {
    /**
     * Each factor multiplies the value its transform passes to the lambda, so 1.5 handed to the
     * current lambda comes back as 150.
     */
    private val powerScaleFactor: Float = 100f
    private val voltageScaleFactor: Float = 100f
    private val currentScaleFactor: Float = 100f

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Both toggles share the capability name toggle and differ only in their name, outlet1 or
        // outlet2. Because of the safe call, the name is null if the toggle entry has no
        // component.
        val toggle1Capability = ProfileCapability(
            CapabilityMap.toggle.name,
            name = CapabilityMap.toggle.component?.outlet1,
            permission = Permission.UpdateUpdated.value
        )
        val toggle2Capability = ProfileCapability(
            CapabilityMap.toggle.name,
            name = CapabilityMap.toggle.component?.outlet2,
            permission = Permission.UpdateUpdated.value
        )
        // Unlike the toggles, the four readings get Permission.Updated, and
        // convertMqttStatusToDeviceStatus does not accept them.
        val electricCurrentCapability = ProfileCapability(CapabilityMap.electricCurrent.name, permission=Permission.Updated.value)
        val voltageCapability = ProfileCapability(CapabilityMap.voltage.name, permission=Permission.Updated.value)
        val electricPowerCapability = ProfileCapability(CapabilityMap.electricPower.name, permission=Permission.Updated.value)
        val rssiCapability = ProfileCapability(CapabilityMap.rssi.name, permission=Permission.Updated.value)

        // The "plug" category and these six capabilities go to the shared helper along with the
        // entity, and isSyncMatter is passed through as given.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "plug",
            capabilities = listOf(
                toggle1Capability,
                toggle2Capability,
                electricCurrentCapability,
                voltageCapability,
                electricPowerCapability,
                rssiCapability
            ),
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val result = mutableListOf<MqttStatus>()
        // Each changed key adds at most one status, and every transform gets the full diff map. A
        // plain "switch" key is not handled here and falls to null like any other unknown key. A
        // null result is dropped, so an empty diff gives an empty list.
        diffStatus.keys.forEach {
            val mqttStatus = when (it) {
                "rssi" -> {
                    transformRssiWebSocket2Mqtt(diffStatus)
                }
                "power" -> {
                    transformPowerToElectricPowerWebSocket2Mqtt(diffStatus) { power -> power * powerScaleFactor }
                }
                "voltage" -> {
                    transformVoltageWebSocket2Mqtt(diffStatus) { voltage -> voltage * voltageScaleFactor }
                }
                "current" -> {
                    transformCurrentWebSocket2Mqtt(diffStatus) { current -> current * currentScaleFactor }
                }
                "switch_00" -> {
                    // The second argument is the outlet index taken from the key's suffix:
                    // switch_00 becomes 0 and switch_01 becomes 1, matching outlet1 and outlet2 in
                    // the capability list.
                    transformSerialNumberSwitchWebSocket2Mqtt(diffStatus, 0)
                }
                "switch_01" -> {
                    transformSerialNumberSwitchWebSocket2Mqtt(diffStatus, 1)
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
        // Only toggle commands are translated. updateProperty goes along so the transform can
        // build the numbered switch update. Any other capability returns null.
        return when (mqttStatus.capability) {
            CapabilityMap.toggle.name -> {
                transformToggleToSerialNumberSwitchMqtt2WebSocket(updateProperty, mqttStatus)
            }
            else -> { null }
        }
    }
}
