/*
 * Lazily wraps a device-list flow: nothing runs until collect is called, then each upstream list
 * passes through TrvBoostDevicesCollector and yields one filtered pair list.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.entity.DeviceEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TrvBoostDevicesFlow(
    private val upstream: Flow<List<DeviceEntity>>,
) : Flow<List<Pair<String, Int>>> {

    override suspend fun collect(collector: FlowCollector<List<Pair<String, Int>>>) {
        upstream.collect(TrvBoostDevicesCollector(collector))
    }
}
