/*
 * Describes an air quality sensor reporting temperature, humidity, PM25, VOC index and signal
 * strength, and turns its status changes into MQTT statuses. Temperature and humidity are divided
 * by factors read once from the protocol for 1775, while pm2, voc and rssi pass through their
 * transforms unscaled. Unlike the 1770 and 174 converters, no battery capability is declared and
 * no battery key is handled, so a battery change yields nothing. Status flows outward only.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.service_manager.Permission
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformHumidityWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformPM2WebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformRssiWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformTemperatureWebSocket2Mqtt
import com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt.transformVOCWebSocket2Mqtt
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.IEwelinkDeviceConverter
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.utils.ConverterUtils

class UIID1775Converter : IEwelinkDeviceConverter {
    /**
     * Both casts below throw ClassCastException at construction unless this protocol implements
     * the temperature and humidity function interfaces. The factors then stay fixed for the life
     * of the converter.
     */
    private val wsProtocol = UIIDCommonConfig.createProtocol(1775)
    private val temperatureScaleFactor: Float = (wsProtocol as SensorTemperatureFunction).currentTemperatureThreshold
    private val humidityScaleFactor: Float = (wsProtocol as SensorHumidityFunction).currentHumidityThreshold
    override suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity, isSyncMatter: Boolean
    ): BridgeDeviceInformation {
        // The category here is "airQualitySensor". The seven nulls fill the helper's parameters by
        // position, so their order must match its signature.
        return ConverterUtils.generateEwelinkDeviceInformationFromDeviceEntity(
            deviceEntity, null, null, null, null, null, null, null, "airQualitySensor", listOf(
                ProfileCapability(
                    capability = CapabilityMap.temperature.name,
                    permission = Permission.UpdatedConfigure.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.humidity.name,
                    permission = Permission.UpdatedConfigure.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.PM25.name,
                    permission = Permission.UpdatedConfigure.value
                ),
                ProfileCapability(
                    capability = CapabilityMap.VOCIndex.name,
                    permission = Permission.UpdatedConfigure.value
                ),

                ProfileCapability(CapabilityMap.rssi.name, permission = Permission.Updated.value)
            ), isSyncMatter
        )
    }

    override suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String, diffStatus: Map<String, Any>, newStatus: Map<String, Any>
    ): List<MqttStatus> {
        val mqttStatusList = mutableListOf<MqttStatus>()
        // Each key is matched exactly, and its transform reads from the whole diff map. Any other
        // key, battery included, maps to null and is dropped, so the list follows diff order and
        // may be empty.
        diffStatus.keys.forEach {
            // With a humidity factor of 10, a raw 456 becomes 45.6. The division is floating
            // point, so a zero factor yields Infinity or NaN instead of throwing.
            val transformedStatus = when (it) {
                "pm2" -> transformPM2WebSocket2Mqtt(diffStatus)
                "voc" -> transformVOCWebSocket2Mqtt(diffStatus)
                "rssi" -> transformRssiWebSocket2Mqtt(diffStatus)
                "temperature" -> transformTemperatureWebSocket2Mqtt(diffStatus
                ) { value -> value / temperatureScaleFactor }

                "humidity" -> transformHumidityWebSocket2Mqtt(diffStatus) { value ->
                    value / humidityScaleFactor
                }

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
            // Returns null for every update, so nothing is sent back to the device.
            return null
        }
    }
