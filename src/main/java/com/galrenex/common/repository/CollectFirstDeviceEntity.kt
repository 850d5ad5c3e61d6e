/*
 * Waits for the first non-null entity in the device's flow and passes it to the listener, after
 * which collect returns.
 */
package com.galrenex.common.repository

import com.galrenex.common.model.IDeviceEntityListener

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.take

internal suspend fun DeviceRepository.collectFirstDeviceEntity(deviceId: String, listener: IDeviceEntityListener) {
    val flow = getDeviceFlowById(deviceId)
        .filterNotNull()
        .take(1)

    flow.collect(DeviceEntityCollector(listener))
}
