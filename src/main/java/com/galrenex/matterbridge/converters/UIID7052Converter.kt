/*
 * Describes a temperature and humidity sensor to the bridge and converts its reported readings
 * into capability updates. Raw temperature and humidity are scaled by factors taken from the
 * device protocol. That protocol object is created for type 7052 when the converter is
 * constructed, and both factors are read from it once at that point, so every later conversion
 * reuses the same divisors. Nothing is converted back from the bridge:
 * convertMqttStatusToDeviceStatus returns null for every input.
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

class UIID7052Converter : IEwelinkDeviceConverter {

    /**
     * Created once per converter instance. The two fields below read from it, so they must stay
     * declared after it, because Kotlin initialises properties in declaration order.
     */
    private val wsProtocol: BaseProtocol? = UIIDCommonConfig.createProtocol(7052)
    /**
     * Construction requires this protocol to implement both SensorTemperatureFunction and
     * SensorHumidityFunction, since both casts run in the property initialisers.
     */
    private val temperatureScaleFactor: Float =
        (wsProtocol as SensorTemperatureFunction).currentTemperatureThreshold
    private val humidityScaleFactor: Float =
        (wsProtocol as SensorHumidityFunction).currentHumidityThreshold

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            displayCategory = "temperatureAndHumiditySensor",
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.temperature.name,
                    permission = Permission.UpdatedConfigure.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.humidity.name,
                    permission = Permission.UpdatedConfigure.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.battery.name,
                    permission = Permission.Updated.value,
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name,
                    permission = Permission.Updated.value,
                )
            ), isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String, diffStatus: Map<String, Any>, newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()
        for (k in diffStatus.keys) {
            val mqttStatus = when (k) {
                "battery" -> transformBatteryWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                "temperature" -> transformTemperatureWebSocket2Mqtt(diffStatus) {
                    // The raw reading is divided by the factor; with a factor of 100, for example,
                    // a raw 2350 becomes 23.5. Because the factor is a Float, the division is
                    // floating-point, so a zero factor gives infinity or NaN instead of throwing.
                    it / temperatureScaleFactor
                }

                "humidity" -> transformHumidityWebSocket2Mqtt(diffStatus) {
                    // Humidity follows the same rule with its own factor; for example, a raw 5500
                    // over a factor of 100 gives 55.0.
                    it / humidityScaleFactor
                }

                else -> null
            }

            mqttStatus?.let { mqttStatusList.add(it) }
        }

        return mqttStatusList
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty, mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        return null
    }
}
