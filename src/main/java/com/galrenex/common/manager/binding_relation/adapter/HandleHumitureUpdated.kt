/*
 * Starts two independent IO coroutines in the caller's scope for each humiture update. One pushes
 * the temperature to the Zigbee service, and the other reports the data for the target device.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.model.SourceHumitureData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun CoroutineScope.handleHumitureUpdated(
    sourceHumitureData: SourceHumitureData,
    targetDevice: DeviceEntity,
): Job {
    // This job is not returned, so a caller holding the result can wait on or cancel only the
    // reporting coroutine.
    launch(Dispatchers.IO) {
        syncTemperature(sourceHumitureData, targetDevice)
    }
    return launch(Dispatchers.IO) {
        reportHumiture(targetDevice, sourceHumitureData)
    }
}
