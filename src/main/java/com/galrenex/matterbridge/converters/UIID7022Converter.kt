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
import com.galrenex.matterbridge.utils.ConverterUtils

/**
 * One outlet more than the two-outlet variant: the capability list and the switch keys each grow
 * by a third entry.
 */
class UIID7022Converter : IEwelinkDeviceConverter {
    /**
     * The same factor of 100 is used for all three readings, so 0.45 handed to the power lambda
     * comes back as 45.
     */
    private val powerScaleFactor: Float = 100f
    private val voltageScaleFactor: Float = 100f
    private val currentScaleFactor: Float = 100f

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // The three toggles share the capability name toggle and are told apart only by outlet1,
        // outlet2 and outlet3. Each name is null if the toggle entry has no component.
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
        val toggle3Capability = ProfileCapability(
            CapabilityMap.toggle.name,
            name = CapabilityMap.toggle.component?.outlet3,
            permission = Permission.UpdateUpdated.value
        )
        // These four readings get Permission.Updated, and the reverse conversion below returns
        // null for them.
        val electricCurrentCapability = ProfileCapability(CapabilityMap.electricCurrent.name, permission=Permission.Updated.value)
        val voltageCapability = ProfileCapability(CapabilityMap.voltage.name, permission=Permission.Updated.value)
        val electricPowerCapability = ProfileCapability(CapabilityMap.electricPower.name, permission=Permission.Updated.value)
        val rssiCapability = ProfileCapability(CapabilityMap.rssi.name, permission=Permission.Updated.value)

        // The helper receives the entity, the "plug" category and these seven capabilities, and
        // isSyncMatter is passed through unchanged.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(deviceEntity, displayCategory = "plug", capabilities = listOf(
            toggle1Capability,
            toggle2Capability,
            toggle3Capability,
            electricCurrentCapability,
            voltageCapability,
            electricPowerCapability,
            rssiCapability
        ), isSyncMatter = isSyncMatter)
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val result = mutableListOf<MqttStatus>()
        // A diff with several changed keys, such as switch_00 and voltage, gives one status per
        // recognised key, in the map's key order. Each transform reads from the whole diff map.
        // Unlisted keys, including a plain "switch", give null and are skipped.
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
                    // The index comes from the key's suffix: switch_00, switch_01 and switch_02
                    // pass 0, 1 and 2, lining up with outlet1 to outlet3 declared above.
                    transformSerialNumberSwitchWebSocket2Mqtt(diffStatus, 0)
                }
                "switch_01" -> {
                    transformSerialNumberSwitchWebSocket2Mqtt(diffStatus, 1)
                }
                "switch_02" -> {
                    transformSerialNumberSwitchWebSocket2Mqtt(diffStatus, 2)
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
        // Toggle commands for any outlet go to one transform together with updateProperty, which
        // produces the numbered switch update. Every other capability returns null.
        return when (mqttStatus.capability) {
            CapabilityMap.toggle.name -> {
                transformToggleToSerialNumberSwitchMqtt2WebSocket(updateProperty, mqttStatus)
            }
            else -> { null }
        }
    }
}
