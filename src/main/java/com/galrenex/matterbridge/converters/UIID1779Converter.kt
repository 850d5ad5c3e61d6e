/*
 * Handles a sensor profiled under the same "temperatureAndHumiditySensor" category as the 1770
 * converter, but adding barometric pressure and illumination, with signal strength and no battery.
 * Three scale factors are read once from the protocol for 1779 at construction. Temperature and
 * humidity are divided by their factors, pressure is divided by its factor and then by 1000, and
 * illumination and rssi pass through unscaled. Status flows outward only, as
 * convertMqttStatusToDeviceStatus returns null.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorPressureFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.service_manager.Permission
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformHumidityWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformIlluminationWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformPressureWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformTemperatureWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID1779Converter : IEwelinkDeviceConverter {
    /**
     * All three casts below must succeed for the converter to be built. A protocol missing any of
     * the temperature, humidity or pressure function interfaces throws ClassCastException here.
     */
    private val wsProtocol = UIIDCommonConfig.createProtocol(1779)
    private val temperatureScaleFactor: Float = (wsProtocol as SensorTemperatureFunction).currentTemperatureThreshold
    private val humidityScaleFactor: Float = (wsProtocol as SensorHumidityFunction).currentHumidityThreshold
    /**
     * Pressure uses this factor plus a further division by 1000: were the factor 10, a raw 1013250
     * would become 101325 and then 101.325.
     */
    private val pressureScaleFactor: Float = (wsProtocol as SensorPressureFunction).currentPressureThreshold

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Arguments are positional, so the seven nulls must stay in step with the helper's
        // parameters. Only the entity, category, capability list and isSyncMatter carry data.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            "temperatureAndHumiditySensor",
            listOf(
                ProfileCapability(
                    capability = CapabilityMap.temperature.name,
                    permission = Permission.UpdatedConfigure.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.humidity.name,
                    permission = Permission.UpdatedConfigure.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.barometricPressure.name,
                    permission = Permission.UpdatedConfigure.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.illumination.name,
                    permission = Permission.UpdatedConfigure.value
                ),
                ProfileCapability(CapabilityMap.rssi.name, permission = Permission.Updated.value)
            ),
            isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String, diffStatus: Map<String, Any>, newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()
        // Each changed key picks its transform, which reads the whole diff map. Unknown keys,
        // battery included, give null and are skipped, so the list follows diff order and may be
        // empty.
        diffStatus.keys.forEach {
            // All divisions here are floating point, so a zero factor produces Infinity or NaN
            // rather than an exception.
            val transformedStatus = when (it) {
                "pressure" -> transformPressureWebSocket2Mqtt(diffStatus) {value -> (value/ pressureScaleFactor) / 1000.0f}
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                "temperature" -> transformTemperatureWebSocket2Mqtt(diffStatus
                ) { value -> value / temperatureScaleFactor }
                "humidity" -> transformHumidityWebSocket2Mqtt(diffStatus) { value ->
                    value / humidityScaleFactor
                }
                "illumination" -> transformIlluminationWebSocket2Mqtt(diffStatus)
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
        // No MQTT status becomes a device status for this type.
        return null
    }
}
