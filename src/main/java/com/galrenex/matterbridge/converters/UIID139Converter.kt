/*
 * Adapts a two-outlet switch that advertises one toggle capability per outlet plus rssi. A changed
 * websocket switches field may expand into several MQTT toggle statuses, which are appended as a
 * group, and rssi adds one more. An incoming MQTT toggle is turned back into a device update using
 * the update context. Other keys and capabilities produce nothing, and no state is kept between
 * calls.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws.transformToggleMqtt2WebSocket
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSwitchesWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID139Converter : IEwelinkDeviceConverter {
    override suspend fun convertDeviceEntityToMqttInformation(deviceEntity: DeviceEntity, isSyncMatter: Boolean): BridgeDeviceInformation {
        // The two toggle entries share the same capability name and differ only by component,
        // outlet1 or outlet2. If CapabilityMap.toggle.component is null, the safe calls pass null
        // as the component for both entries.
        val capabilities = listOf(
            ProfileCapability(CapabilityMap.toggle.name, null, CapabilityMap.toggle.component?.outlet1, Permission.UpdateUpdated.value),
            ProfileCapability(CapabilityMap.toggle.name, null, CapabilityMap.toggle.component?.outlet2, Permission.UpdateUpdated.value),
            ProfileCapability(CapabilityMap.rssi.name, null, null, Permission.Updated.value),
        )
        // The device is described under the "switch" display category.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            displayCategory = "switch",
            capabilities = capabilities,
            isSyncMatter = isSyncMatter
        )
    }

    /**
     * The result may contain several statuses for a single switches change, followed by at most
     * one rssi status.
     */
    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val statusList = mutableListOf<MqttStatus>()
        diffStatus.keys.forEach { key ->
            when(key) {
                "switches" -> {
                    // addAll is used because the transform returns a list of statuses rather than
                    // a single one.
                    statusList.addAll(transformSwitchesWebSocket2Mqtt(diffStatus))
                }
                "rssi" -> {
                    // The rssi status is read from the diff map passed in.
                    statusList.add(transformRssiWebSocket2Mqtt(diffStatus))
                }
            }
        }

        return statusList
    }

    /**
     * Only toggle statuses map back to the device; rssi and other capabilities return null.
     */
    override suspend fun convertMqttStatusToDeviceStatus(updateProperty: UpdateProperty, mqttStatus: MqttStatus): Map<String, Any?>? {
        return when(mqttStatus.capability) {
            CapabilityMap.toggle.name -> {
                // updateProperty is passed to the transform along with the status.
                transformToggleMqtt2WebSocket(updateProperty, mqttStatus)
            }
            else -> {
                null
            }
        }
    }
}
