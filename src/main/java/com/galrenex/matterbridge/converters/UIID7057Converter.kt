/*
 * Describes a sensor that reports temperature, humidity, barometric pressure, battery and rssi,
 * and converts its status changes into MQTT statuses. The protocol object for 7057 is created once
 * per converter. Its three thresholds are read at construction and used as divisors when raw
 * temperature, humidity and pressure values are converted. Registration declares the five
 * capabilities, and updates flow one way, from device to MQTT.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorPressureFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.service_manager.Permission
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformBatteryWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformHumidityWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformPressureWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformTemperatureWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID7057Converter: IEwelinkDeviceConverter {

    /**
     * Must stay above the scale-factor fields, because property initializers run in declaration
     * order and those fields cast this value. If createProtocol yields null, or an object lacking
     * any of the three sensor interfaces, constructing the converter throws.
     */
    private val wsProtocol: BaseProtocol? = UIIDCommonConfig.createProtocol(7057)

    // Raw sensor values are divided by these protocol thresholds
    private val temperatureScaleFactor = (wsProtocol as SensorTemperatureFunction).currentTemperatureThreshold
    private val humidityScaleFactor = (wsProtocol as SensorHumidityFunction).currentHumidityThreshold
    /**
     * Each factor is captured once when the converter is built, so a threshold that changes later
     * on the protocol object is not picked up here. With a factor of 100, a raw pressure of 101300
     * becomes 1013.
     */
    private val pressureScaleFactor = (wsProtocol as SensorPressureFunction).currentPressureThreshold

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
                    capability = CapabilityMap.barometricPressure.name,
                    permission = Permission.UpdatedConfigure.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.battery.name,
                    permission = Permission.Updated.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.rssi.name,
                    permission = Permission.Updated.value
                ),
            ),
            isSyncMatter = isSyncMatter
        )

    /**
     * Emits one status for each recognised key of diffStatus, in the map's key order, and drops
     * unknown keys. The device reports pressure under the key pressure, although the profile
     * declares the capability as barometricPressure.
     */
    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> =
        diffStatus.keys.mapNotNull { key ->
            when (key) {
                "temperature" -> transformTemperatureWebSocket2Mqtt(diffStatus) {
                    // The transform applies this lambda to the raw value; with a factor of 100, a
                    // raw 2500 becomes 25.
                    it / temperatureScaleFactor
                }

                "humidity" -> transformHumidityWebSocket2Mqtt(
                    diffStatus,
                    converter = { it / humidityScaleFactor })

                "battery" -> transformBatteryWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                "pressure" -> transformPressureWebSocket2Mqtt(
                    diffStatus,
                    converter = { it / pressureScaleFactor })

                else -> null
            }
        }

    /**
     * Always null: none of these capabilities is written back to the device.
     */
    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? = null
}
