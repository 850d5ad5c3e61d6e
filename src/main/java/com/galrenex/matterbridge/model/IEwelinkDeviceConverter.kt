/*
 * Converts between stored devices and MQTT: a device entity to bridge information, status changes
 * to a list of MQTT statuses, and an MQTT status back to a device status map.
 */
package com.galrenex.matterbridge.model

import android.os.RemoteException
import com.galrenex.common.db.entity.DeviceEntity

interface IEwelinkDeviceConverter {
    @Throws(RemoteException::class)
    suspend fun convertDeviceEntityToMqttInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean,
    ): BridgeDeviceInformation?

    suspend fun convertDeviceStatusToMqttStatusList(
        deviceId:String,
        diffStatus: Map<String, Any>,
        newStatus: Map<String, Any>
    ): List<MqttStatus>

    suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>?
}
