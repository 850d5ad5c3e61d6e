/*
 * Describes a temperature and humidity sensor with battery and rssi readings, and maps its status
 * changes into MQTT statuses. It creates the protocol object for 7062 once and reads its
 * temperature and humidity thresholds as divisors for raw readings. MQTT writes are never
 * translated back into device status.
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

class UIID7062Converter: IEwelinkDeviceConverter {

    /**
     * Declared before the scale factors because they cast it during initialization; a null result,
     * or one that does not implement both sensor interfaces, makes construction throw.
     */
    private val wsProtocol: BaseProtocol? = UIIDCommonConfig.createProtocol(7062)

    // Raw sensor values are divided by these protocol thresholds
    private val temperatureScaleFactor = (wsProtocol as SensorTemperatureFunction).currentTemperatureThreshold
    /**
     * Read once when the converter is built, so later threshold changes on the protocol object are
     * not seen.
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

    /**
     * Emits one status for each of temperature, humidity, battery and rssi that appears in
     * diffStatus, in the map's key order; any other key is skipped. Each transform is passed the
     * whole diff and picks out its own field.
     */
    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> =
        diffStatus.keys.mapNotNull { key ->
            when (key) {
                "temperature" -> transformTemperatureWebSocket2Mqtt(diffStatus) {
                    // The transform applies this lambda to the raw reading; with a factor of 100,
                    // a raw 2500 becomes 25.
                    it / temperatureScaleFactor
                }

                "humidity" -> transformHumidityWebSocket2Mqtt(diffStatus) {
                    // Same scaling for humidity: a raw 6000 with a factor of 100 gives 60.
                    it / humidityScaleFactor
                }

                "battery" -> transformBatteryWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                else -> null
            }
        }

    /**
     * Returns null whatever the capability, so this sensor accepts no status writes.
     */
    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? = null
}
