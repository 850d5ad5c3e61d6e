/*
 * Describes a device that works either as a two-outlet switch or as a curtain motor and translates
 * its status between the device and MQTT. The profile is chosen from the workMode stored in the
 * device's cloud status, which is read through the bridge service's device status manager, so that
 * status has to be reachable when information is built. Status conversion is driven by the changed
 * keys and commands by capability. The WorkMode enum holds the two mode numbers the profile
 * builder accepts.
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
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformLocationWebSocket2Mqtt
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

class UIID165Converter : IEwelinkDeviceConverter {
    companion object {
        private const val TAG = "UIID165Converter"
    }

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // workMode is read as JSON from the cloud status and logged. When toIntOrNull gives null,
        // the mode falls back to Normal (1) and a warning is logged, so a device with no usable
        // stored mode is described as a switch.
        val workMode =
            MatterBridgeService.getDeviceStatusManager().getDeviceCloudStatusPropertyJson(
                deviceEntity.deviceId, "workMode"
            ).also {
                Logger.i(TAG, "获取到的 workMode $it")
            }.toIntOrNull() ?: WorkMode.Normal.value.also {
                Logger.w(TAG, "获取 workMode 失败，使用默认值")
            }

        // Mode 1 shows as a switch and mode 2 as a curtain. Any other number, such as 3, throws
        // IllegalStateException here, before the capability list below is built.
        val deviceTypeString = when (workMode) {
            WorkMode.Normal.value -> {
                "switch"
            }

            WorkMode.ElectricalMachinery.value -> {
                "curtain"
            }

            else -> {
                throw IllegalStateException("Unknown WorkMode: $workMode")
            }
        }

        // Switch mode offers toggles for outlet1 and outlet2, each updatable and reported, plus an
        // rssi that only reports.
        val capabilities = when (workMode) {
            WorkMode.Normal.value -> {
                listOf(
                    ProfileCapability(
                        CapabilityMap.toggle.name,
                        name = CapabilityMap.toggle.component?.outlet1,
                        permission = Permission.UpdateUpdated.value
                    ),
                    ProfileCapability(
                        CapabilityMap.toggle.name,
                        name = CapabilityMap.toggle.component?.outlet2,
                        permission = Permission.UpdateUpdated.value
                    ),
                    ProfileCapability(
                        CapabilityMap.rssi.name, permission = Permission.Updated.value
                    )
                )
            }

            // Curtain mode offers percentage, motorControl, motorClb, motorReverse and rssi. Only
            // motorClb also carries configure permission, and rssi only reports.
            WorkMode.ElectricalMachinery.value -> {
                listOf(
                    ProfileCapability(
                        CapabilityMap.percentage.name, permission = Permission.UpdateUpdated.value
                    ),
                    ProfileCapability(
                        CapabilityMap.motorControl.name,
                        permission = Permission.UpdateUpdated.value
                    ),
                    ProfileCapability(
                        CapabilityMap.motorClb.name,
                        permission = Permission.UpdateUpdatedConfigure.value
                    ),
                    ProfileCapability(
                        CapabilityMap.motorReverse.name, permission = Permission.UpdateUpdated.value
                    ),
                    ProfileCapability(
                        CapabilityMap.rssi.name, permission = Permission.Updated.value
                    )
                )
            }

            else -> {
                throw IllegalStateException("Unknown WorkMode: $workMode")
            }
        }

        // The chosen category and capability list go to the shared builder, together with
        // isSyncMatter, which is passed through as received.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = deviceTypeString,
            capabilities = capabilities,
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val list = mutableListOf<MqttStatus>()

        // Each changed key adds its own status, and switches may add several. Keys are matched
        // without regard to the work mode, so a curtain whose diff contains switches still
        // produces toggle statuses. Unknown keys are dropped.
        diffStatus.keys.forEach { key ->
            when (key) {
                "calibState" -> {
                    list.add(transformCalibStateWebSocket2Mqtt(diffStatus))
                }

                "motorTurn" -> {
                    list.add(transformMotorTurnWebSocket2Mqtt(diffStatus))
                }

                "outputReverse" -> {
                    list.add(transformOutputReverseWebSocket2Mqtt(diffStatus))
                }

                "switches" -> {
                    list.addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                }

                "rssi" -> {
                    list.add(transformRssiWebSocket2Mqtt(diffStatus))
                }

                "location" -> {
                    list.add(transformLocationWebSocket2Mqtt(diffStatus))
                }
            }
        }

        return list
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Commands for toggle, percentage and motorControl map to device properties. motorClb,
        // motorReverse, rssi and any other capability return null.
        val property = when (mqttStatus.capability) {
            CapabilityMap.toggle.name -> {
                transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            }

            CapabilityMap.percentage.name -> {
                transformPercentageToLocationMqtt2WebSocket(mqttStatus)
            }

            CapabilityMap.motorControl.name -> {
                transformMotorControlToMotorTurnMqtt2WebSocket(mqttStatus)
            }

            else -> null
        }

        return property
    }

    /**
     * These are the numbers the cloud workMode is compared against; the checks above use value,
     * not the enum name.
     */
    enum class WorkMode(val value: Int) {
        Normal(1), ElectricalMachinery(2)
    }
}
