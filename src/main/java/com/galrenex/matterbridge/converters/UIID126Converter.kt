/*
 * Exposes a device whose profile depends on its cloud workMode value, and converts its status in
 * both directions between device keys and MQTT capability statuses. When the profile is built,
 * workMode 1 or an unreadable value gives a switch with two toggle outlets plus rssi. A value of 2
 * gives a curtain with percentage, motor control, calibration, reverse and rssi. Status conversion
 * never looks at workMode: device keys found in a diff are mapped one by one to statuses, and
 * incoming MQTT statuses are dispatched on capability name back to device fields.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformMotorControlToMotorTurnMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformPercentageToLocationMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformToggleMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformCalibStateWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformCurrLocationWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformMotorTurnWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformOutputReverseWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchesWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.service.MatterBridgeService
import com.galrenex.matterbridge.utils.ConverterUtils
import com.galrenex.matterbridge.utils.toIntOrNull

class UIID126Converter : IEwelinkDeviceConverter {
    /**
     * The cloud workMode property is compared against these integers. Only value is used, never
     * the enum names or ordinals.
     */
    enum class WorkMode(val value: Int) {
        Normal(1),  //普通开关
        ElectricalMachinery(2),  //窗帘
    }

    companion object {
        private const val TAG = "UIID126Converter"
    }

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        val statusManager = MatterBridgeService.getDeviceStatusManager()
        // This is read fresh on each call rather than cached in the converter.
        val status = statusManager.getDeviceCloudStatusPropertyJson(deviceEntity.deviceId, "workMode")
        Logger.i(TAG, "获取到的 workMode $status")

        // When toIntOrNull yields null, the device falls back to Normal (1) and is exposed as a
        // switch. A value reading as 2 selects the curtain branches below.
        val workMode = status.toIntOrNull()
            ?: run {
                Logger.w(TAG, "获取 workMode 失败，使用默认值")
                WorkMode.Normal.value
            }

        // An integer that matches neither mode, such as 3, is not defaulted. Instead error throws
        // IllegalStateException and the whole conversion fails.
        val deviceType: String = when (workMode) {
            WorkMode.Normal.value -> "switch"
            WorkMode.ElectricalMachinery.value -> "curtain"
            else -> error("Unknown WorkMode: $workMode")
        }

        // The same when is repeated here for capabilities, so a new WorkMode needs a branch both
        // in this block and in the deviceType block above.
        val capabilities: List<ProfileCapability> = when (workMode) {
            WorkMode.Normal.value -> {
                // The two toggle entries share a name and differ only in component, outlet1 versus
                // outlet2. The toggles use UpdateUpdated, while rssi uses Permission.Updated.
                listOf(
                    ProfileCapability(
                        CapabilityMap.toggle.name,
                        null,
                        CapabilityMap.toggle.component?.outlet1,
                        Permission.UpdateUpdated.value,
                    ),
                    ProfileCapability(
                        CapabilityMap.toggle.name,
                        null,
                        CapabilityMap.toggle.component?.outlet2,
                        Permission.UpdateUpdated.value,
                    ),
                    ProfileCapability(
                        CapabilityMap.rssi.name, null, null, Permission.Updated.value
                    ),
                )
            }

            WorkMode.ElectricalMachinery.value -> {
                // motorClb is the only entry here with UpdateUpdatedConfigure. Percentage,
                // motorControl and motorReverse use UpdateUpdated.
                listOf(
                    ProfileCapability(
                        CapabilityMap.percentage.name,
                        null,
                        null,
                        Permission.UpdateUpdated.value
                    ),
                    ProfileCapability(
                        CapabilityMap.motorControl.name,
                        null,
                        null,
                        Permission.UpdateUpdated.value,
                    ),
                    ProfileCapability(
                        CapabilityMap.motorClb.name,
                        null,
                        null,
                        Permission.UpdateUpdatedConfigure.value,
                    ),
                    ProfileCapability(
                        CapabilityMap.motorReverse.name,
                        null,
                        null,
                        Permission.UpdateUpdated.value,
                    ),
                    ProfileCapability(
                        CapabilityMap.rssi.name, null, null, Permission.Updated.value
                    ),
                )
            }

            else -> error("Unknown WorkMode: $workMode")
        }

        // Category and capability list both come from the same workMode, so they always describe
        // the same mode. isSyncMatter is passed through unchanged.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = deviceType,
            capabilities = capabilities,
            isSyncMatter = isSyncMatter,
        )
    }

    /**
     * Only keys present in diffStatus produce output, in its iteration order, and each transformer
     * is handed diffStatus itself. Unlisted keys are skipped silently, so an empty diff returns an
     * empty list. Switch and curtain keys are both accepted whatever the current workMode.
     */
    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()
        for (key in diffStatus.keys) {
            when (key) {
                //-----------------开关类-----------------
                "switches" -> {
                    // switches uses addAll because its transformer returns a list. Every other key
                    // adds a single status.
                    mqttStatusList.addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                }

                "rssi" -> {
                    mqttStatusList.add(transformRssiWebSocket2Mqtt(diffStatus))
                }
                //-----------------窗帘-----------------
                "currLocation" -> {
                    // These are the curtain keys. A diff containing several of them adds one
                    // status per key.
                    mqttStatusList.add(transformCurrLocationWebSocket2Mqtt(diffStatus))
                }
                "motorTurn" -> {
                    mqttStatusList.add(transformMotorTurnWebSocket2Mqtt(diffStatus))
                }
                "calibState" -> {
                    mqttStatusList.add(transformCalibStateWebSocket2Mqtt(diffStatus))
                }
                "outputReverse" -> {
                    mqttStatusList.add(transformOutputReverseWebSocket2Mqtt(diffStatus))
                }
            }
        }

        return mqttStatusList
    }

    /**
     * Only toggle, percentage and motorControl are turned into device fields. motorClb,
     * motorReverse, rssi and any other capability return null.
     */
    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        val capability = mqttStatus.capability
        // toggle is the only branch that also passes updateProperty to its transformer.
        if (capability == CapabilityMap.toggle.name) {
            //控制指令
            return transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
        } else if (capability == CapabilityMap.percentage.name) {
            return transformPercentageToLocationMqtt2WebSocket(mqttStatus)
        } else if (capability == CapabilityMap.motorControl.name) {
            return transformMotorControlToMotorTurnMqtt2WebSocket(mqttStatus)
        }
        return null
    }
}
