/*
 * Chooses the humidity stream for a protocol. Protocols without humidity support emit a single
 * (false, null) pair. Humidity-capable protocols follow the source device's online status and
 * switch to a fresh humidity stream for each status.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

/**
 * 处理单个湿度系统状态变化，并在设备不支持湿度时给出默认逻辑
 */
internal suspend fun FlowCollector<Pair<Boolean, Float?>>.emitHumidityLatest(
    protocol: BaseProtocol,
    source: NonTrvRoomDataSource,
) {
    // 非湿度功能直接发射默认值
    if (protocol !is SensorHumidityFunction) {
        emitAll(flowOf(false to null))
    } else {
        // transformLatest cancels the humidity collection for the previous status when a new
        // status arrives, so readings tied to an outdated status stop flowing.
        emitAll(
            DeviceStatusManager.observeAllOnlineStatus(source.room.temperatureSourceDeviceId)
                .transformLatest { status ->
                    // 根据实际在线状态决定是否继续监听湿度
                    emitHumidityForStatus(status, protocol, source)
                }
        )
    }
}
