/*
 * Pushes the source temperature to the Zigbee service for the target device id. It runs as the
 * first coroutine launched by handleHumitureUpdated.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.model.SourceHumitureData
import com.galrenex.common.service_manager.ServiceManager

internal suspend fun syncTemperature(sourceHumitureData: SourceHumitureData, targetDevice: DeviceEntity) {
    // Nothing is sent when the data has no temperature or zigbeeService is null, and neither case
    // raises an error.
    sourceHumitureData.temperature?.let { temperature ->
        ServiceManager.zigbeeService?.syncSourceTemperature(
            temperature,
            targetDevice.deviceId
        )
    }
}
