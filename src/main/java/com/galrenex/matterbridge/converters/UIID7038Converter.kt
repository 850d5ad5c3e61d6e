/*
 * Presents one device type to the bridge as a temperature and humidity sensor and converts its
 * status changes into MQTT statuses. At construction it builds the protocol for type 7038 and
 * reads two scale factors from it. convertDeviceStatusToMqttStatusList uses those factors to
 * divide raw temperature and humidity readings before they are published. The profile comes from
 * ConverterUtils. convertMqttStatusToDeviceStatus always returns null, so no MQTT command reaches
 * the device.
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

class UIID7038Converter : IEwelinkDeviceConverter {
    /**
     * Kotlin runs property initializers and init blocks in declaration order. This field must
     * therefore stay above the init block that reads it.
     */
    private val wsProtocol =
            UIIDCommonConfig.createProtocol(7038)
    private val temperatureScaleFactor: Float
    private val humidityScaleFactor: Float

    /**
     * The cast throws ClassCastException during construction if the created protocol does not
     * implement SensorTemperatureFunction or SensorHumidityFunction.
     */
    init {
        temperatureScaleFactor = (wsProtocol as SensorTemperatureFunction).currentTemperatureThreshold
        humidityScaleFactor = (wsProtocol as SensorHumidityFunction).currentHumidityThreshold
    }

    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // Temperature and humidity are declared with UpdatedConfigure, while battery and rssi are
        // declared with Updated only.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity,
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
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        // Each key in diffStatus contributes at most one status, and unknown keys give null and
        // are skipped.
        val result = mutableListOf<MqttStatus>()
        for (key in diffStatus.keys) {
            val statusCapability = when (key) {
                "battery" -> {
                    transformBatteryWebSocket2Mqtt(diffStatus)
                }

                "temperature" -> transformTemperatureWebSocket2Mqtt(diffStatus) { value ->
                    value / temperatureScaleFactor
                }

                "humidity" -> transformHumidityWebSocket2Mqtt(diffStatus) { value ->
                    value / humidityScaleFactor }

                "rssi" -> {
                    transformRssiWebSocket2Mqtt(diffStatus)
                }

                else -> null
            }
            statusCapability?.let {
                // statusCapability is a local val, so the smart cast inside let already makes it
                // non-null here.
                result.add(statusCapability)
            }
        }

        return result
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // The device accepts no writes through this converter, so every MQTT status maps to null.
        return null
    }
}
