/*
 * Describes a smoke sensor to the bridge and converts its status changes into MQTT statuses, with
 * no conversion back. The profile declares smoke, battery and signal strength, all with
 * Permission.Updated. convertDeviceStatusToMqttStatusList emits statuses only for the matching
 * keys. It has the same shape as UIID4026Converter, with smoke in place of water leak.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.Permission
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformSmokeWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID5026Converter : IEwelinkDeviceConverter {

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean,
    ): BridgeDeviceInformation {
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "smokeSensor",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.smoke.name,
                    permission = Permission.Updated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.battery.name,
                    permission = Permission.Updated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name,
                    permission = Permission.Updated.value,
                ),
            ),
            isSyncMatter = isSyncMatter,
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>,
    ): List<MqttStatus> {
        // Changed keys other than battery, trigTime and rssi map to null and are dropped, so an
        // empty diff yields an empty list. The output follows diffStatus's key order.
        return diffStatus.keys.mapNotNull {
            when (it) {
                "battery" -> transformBatteryWebSocket2Mqtt(diffStatus)
                "trigTime" -> transformSmokeWebSocket2Mqtt(newStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                else -> null
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus,
    ): Map<String, Any?>? {
        // Always null, since none of the three capabilities uses Permission.UpdateUpdated.
        return null
    }

}
