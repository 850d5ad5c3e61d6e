/*
 * Describes a temperature and humidity sensor and converts its reported fields into MQTT statuses.
 * Two scale factors are read once, at construction, from the protocol object created for this
 * device type, and the status conversion divides raw temperature and humidity readings by them.
 * The reverse direction is not handled: every incoming MQTT status maps to null.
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

class UIID7014Converter : IEwelinkDeviceConverter {
    /**
     * The protocol must implement both SensorTemperatureFunction and SensorHumidityFunction,
     * because the two fields below cast it to each; otherwise constructing this converter fails.
     */
    private val wsProtocol: BaseProtocol? = UIIDCommonConfig.createProtocol(7014)
    private val temperatureScaleFactor = (wsProtocol as SensorTemperatureFunction).currentTemperatureThreshold
    private val humidityScaleFactor = (wsProtocol as SensorHumidityFunction).currentHumidityThreshold

    override suspend fun convertDeviceEntityToMqttInformation(deviceEntity: DeviceEntity, isSyncMatter: Boolean): BridgeDeviceInformation {
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity = deviceEntity,
            capabilities = listOf(
                ProfileCapability(capability = CapabilityMap.temperature.name, permission = Permission.UpdatedConfigure.value),
                ProfileCapability(capability = CapabilityMap.humidity.name, permission = Permission.UpdatedConfigure.value),
                ProfileCapability(capability = CapabilityMap.battery.name, permission = Permission.Updated.value),
                ProfileCapability(capability = CapabilityMap.rssi.name, permission = Permission.Updated.value)
            ),
            displayCategory = "temperatureAndHumiditySensor",
            isSyncMatter = isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus> {
        // mapNotNull gives one entry per recognised changed key and drops the null from the else
        // branch, so unknown keys and an empty diff add nothing. Each helper reads the whole diff
        // map rather than a single value.
        return diffStatus.keys.mapNotNull { key ->
            when (key) {
                "battery" -> {
                    transformBatteryWebSocket2Mqtt(diffStatus)
                }
                "rssi" -> {
                    transformRssiWebSocket2Mqtt(diffStatus)
                }
                "temperature" -> {
                    // The lambda rescales the raw reading before it is published; with a factor of
                    // 100, a raw 2300 becomes 23.
                    transformTemperatureWebSocket2Mqtt(diffStatus, { it / temperatureScaleFactor })
                }
                "humidity" -> {
                    // Humidity uses its own factor, so changing one threshold does not affect the
                    // other reading.
                    transformHumidityWebSocket2Mqtt(diffStatus, { it / humidityScaleFactor })
                }
                else -> null
            }
        }
    }

    override suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        // Returns null for every capability, even though temperature and humidity are advertised
        // with UpdatedConfigure.
        return null
    }
}
