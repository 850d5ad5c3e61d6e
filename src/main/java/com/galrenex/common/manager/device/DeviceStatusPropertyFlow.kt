/*
 * Cold flow of one device property: each collect subscribes to the upstream device-map flow
 * through a DeviceStatusPropertyCollector given this device ID and key.
 */
package com.galrenex.common.manager.device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 单个设备的属性流 */
class DeviceStatusPropertyFlow(
    private val upstream: Flow<Map<String, DeviceStatusManager.DeviceStatus>>,
    private val deviceId: String,
    private val key: String
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(DeviceStatusPropertyCollector(collector, deviceId, key))
    }
}
