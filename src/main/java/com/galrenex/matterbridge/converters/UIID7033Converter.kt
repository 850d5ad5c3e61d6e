/*
 * Maps a temperature-and-humidity sensor between its stored entity, websocket status maps and MQTT
 * statuses. At construction the class builds the protocol object for 7033 and reads two scale
 * factors from it. The status path divides raw temperature and humidity readings by these factors
 * before they become MQTT statuses. Battery and rssi pass through their transforms unscaled, and
 * the reverse path never produces a device status.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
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

class UIID7033Converter : IEwelinkDeviceConverter {
    /**
     * This object is created once per converter instance. The next two fields cast it to
     * SensorTemperatureFunction and SensorHumidityFunction, so construction throws if
     * createProtocol returns null or an object lacking either type.
     */
    private val wsProtocol: BaseProtocol? = UIIDCommonConfig.createProtocol(7033)
    /**
     * Read once when the converter is constructed, and used as the divisor for every raw
     * temperature reading.
     */
    private val temperatureScaleFactor = (wsProtocol as SensorTemperatureFunction).currentTemperatureThreshold
    /**
     * Read once when the converter is constructed, and used as the divisor for every raw humidity
     * reading.
     */
    private val humidityScaleFactor = (wsProtocol as SensorHumidityFunction).currentHumidityThreshold

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation =
        ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "temperatureAndHumiditySensor",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.temperature.name,
                    permission = Permission.UpdatedConfigure.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.humidity.name,
                    permission = Permission.UpdatedConfigure.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.battery.name,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name,
                    permission = Permission.Updated.value
                )
            ),
            isSyncMatter = isSyncMatter
        )

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val res = mutableListOf<MqttStatus>()
        // Each recognised key yields at most one status, unknown keys are skipped, and every
        // transform receives the full diffStatus. An empty diff returns an empty list.
        diffStatus.keys.forEach { key ->
            var mqttStatus: MqttStatus? = null
            when (key) {
                "battery" -> {
                    mqttStatus = transformBatteryWebSocket2Mqtt(diffStatus)
                }

                "rssi" -> {
                    mqttStatus = transformRssiWebSocket2Mqtt(diffStatus)
                }

                "temperature" -> {
                    // The lambda scales the raw reading by dividing it by temperatureScaleFactor.
                    // For example, a raw 2350 with a factor of 100 gives 23.5 when the values are
                    // floating-point, while integer types would truncate the result to 23.
                    mqttStatus = transformTemperatureWebSocket2Mqtt(diffStatus) { it / temperatureScaleFactor }
                }

                "humidity" -> {
                    // Humidity is scaled the same way with humidityScaleFactor. For example, a raw
                    // 655 with a factor of 10 gives 65.5 for floating-point values.
                    mqttStatus = transformHumidityWebSocket2Mqtt(diffStatus) { it / humidityScaleFactor }
                }
            }
            mqttStatus?.let { res.add(it) }
        }

        return res
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Every MQTT status maps to null, so no capability of this sensor is turned back into a
        // device status.
        return null
    }
}
