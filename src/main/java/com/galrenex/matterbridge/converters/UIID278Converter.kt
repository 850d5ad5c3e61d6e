/*
 * Describes a relay device with two toggle outlets, two multiPress keys, a relay-separation
 * capability and rssi, and converts its state in both directions. When the entity's deviceId
 * matches StaticDataManager.getDeviceID(), the profile uses a fixed name instead of the stored
 * one. Outgoing diffs are logged and then expanded per recognised key through helpers. The reverse
 * path accepts only toggle statuses, so multiPress, relay separation and rssi are only ever
 * published. The only shared value is the TAG constant used when logging.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.Permission
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformToggleMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformLocalKeyPass2MultiPressWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRelaySeparationsWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchesWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.model.capabilities.ToggleComponent
import com.galrenex.matterbridge.model.capabilities.ToggleRelaySeparateSettings
import com.galrenex.matterbridge.utils.ConverterUtils

internal class UIID278Converter : IEwelinkDeviceConverter {

    companion object {
        /**
         * Tag passed to Logger when status diffs are logged.
         */
        private const val TAG = "UIID278Converter"
    }

    override suspend fun convertDeviceEntityToMqttInformation(deviceEntity: DeviceEntity, isSyncMatter: Boolean): BridgeDeviceInformation {
        // The panel's own relay gets a fixed display name
        val name = if (deviceEntity.deviceId == StaticDataManager.getDeviceID()) {
            "NSPanel Pro-Relay"
        } else {
            // Any device other than the one matched above keeps the name stored on its entity.
            deviceEntity.name
        }
        // The chosen name fills nameZh, nameEn and friendlyName alike. The toggleRelaySeparate
        // entry builds a settings map with two keys, both taken from the
        // ToggleRelaySeparateSettings object. Under supportedChannels it lists outlet1 and outlet2
        // as values. Under disabledCapabilitiesWhenEnabled it names the toggle capability. To read
        // those keys, the settings and component are cast to ToggleRelaySeparateSettings and
        // ToggleComponent. The toggles get UpdateUpdated permission; the multiPress keys, relay
        // separation and rssi get only Updated.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            nameZh = name,
            nameEn = name,
            friendlyName = name,
            displayCategory = "switch",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet1,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.toggle.name,
                    name = CapabilityMap.toggle.component?.outlet2,
                    permission = Permission.UpdateUpdated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.multiPress.name,
                    name = CapabilityMap.multiPress.component?.key1,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.multiPress.name,
                    name = CapabilityMap.multiPress.component?.key2,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.toggleRelaySeparate.name,
                    settings = (CapabilityMap.toggleRelaySeparate.settings as ToggleRelaySeparateSettings).let { settings ->
                        (CapabilityMap.toggleRelaySeparate.component as ToggleComponent).let { component ->
                            mapOf(
                                settings.supportedChannels to mapOf(
                                    "values" to listOf(
                                        component.outlet1,
                                        component.outlet2
                                    )
                                ),
                                settings.disabledCapabilitiesWhenEnabled to mapOf(
                                    "value" to mapOf(
                                        "capabilities" to listOf(CapabilityMap.toggle.name)
                                    )
                                )
                            )
                        }
                    },
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name,
                    permission = Permission.Updated.value
                )
            ),
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        // The full diff is logged before any conversion, including keys that are later ignored.
        Logger.d(TAG, "设备状态变化，差集是 $diffStatus")
        // Each recognised key contributes statuses, and every helper receives the whole diff.
        // Switches may give several statuses. Rssi, relaySeparations and localKeyPass give one
        // each, and localKeyPass goes through the helper that maps it to multiPress. For example,
        // a diff with switches and localKeyPass gives the switch statuses plus one multiPress
        // status, in the order of the map's keys. Other keys add nothing.
        return diffStatus.keys.flatMap {
            when (it) {
                "switches" -> {
                    transformSwitchesWebSocket2Mqtt(diffStatus)
                }

                "rssi" -> {
                    listOf(transformRssiWebSocket2Mqtt(diffStatus))
                }

                "relaySeparations" -> {
                    listOf(transformRelaySeparationsWebSocket2Mqtt(diffStatus))
                }

                "localKeyPass" -> {
                    listOf(transformLocalKeyPass2MultiPressWebSocket2Mqtt(diffStatus))
                }

                else -> emptyList()
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Only toggle statuses are written back to the device. Statuses for multiPress,
        // toggleRelaySeparate, rssi or any other capability return null.
        return when (mqttStatus.capability) {
            CapabilityMap.toggle.name -> {
                transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            }
            else -> null
        }
    }
}
