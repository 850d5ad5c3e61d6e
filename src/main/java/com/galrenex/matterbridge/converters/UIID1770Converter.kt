/*
 * Turns a temperature and humidity sensor, which also reports battery and signal strength, into a
 * bridge profile with those four capabilities. It converts status changes into MQTT statuses,
 * dividing raw temperature and humidity by factors read from the protocol for 1770. The factors
 * are fixed when the converter is built and are shared by every call. Status flows outward only,
 * since convertMqttStatusToDeviceStatus returns null.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.service_manager.Permission
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformHumidityWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformTemperatureWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID1770Converter : IEwelinkDeviceConverter {
    /**
     * Built once per converter. Both casts below need this protocol to implement
     * SensorTemperatureFunction and SensorHumidityFunction, or construction throws
     * ClassCastException.
     */
    private val wsProtocol = UIIDCommonConfig.createProtocol(1770)
    /**
     * Used as a divisor: were it 100, a raw temperature of 2350 would become 23.5. The division is
     * floating point, so a zero factor gives Infinity or NaN rather than an exception.
     */
    private val temperatureScaleFactor: Float = (wsProtocol as SensorTemperatureFunction).currentTemperatureThreshold
    private val humidityScaleFactor: Float = (wsProtocol as SensorHumidityFunction).currentHumidityThreshold
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity, null, null, null, null, null, null, null, "temperatureAndHumiditySensor", listOf(
                ProfileCapability(
                    capability = CapabilityMap.temperature.name,
                    permission = Permission.UpdatedConfigure.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.humidity.name,
                    permission = Permission.UpdatedConfigure.value
                ),
                ProfileCapability(CapabilityMap.battery.name, permission = Permission.Updated.value),
                ProfileCapability(CapabilityMap.rssi.name, permission = Permission.Updated.value)
            ), isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String, diffStatus: Map<String, Any>, newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()
        // Each transform gets the whole diff map, not the single changed value. Unknown keys map
        // to null and are skipped, so the result keeps the diff's iteration order and is empty
        // when no known key changed.
        diffStatus.keys.forEach {
            val transformedStatus = when (it) {
                "battery" -> transformBatteryWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                "temperature" -> transformTemperatureWebSocket2Mqtt(diffStatus) {value -> value / temperatureScaleFactor}
                "humidity" -> transformHumidityWebSocket2Mqtt(diffStatus) { value -> value / humidityScaleFactor }
                else -> null
            }
            if (transformedStatus != null) {
                mqttStatusList.add(transformedStatus)
            }
        }
        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty, mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // No MQTT status is converted back into a device status for this type.
        return null
    }
}
