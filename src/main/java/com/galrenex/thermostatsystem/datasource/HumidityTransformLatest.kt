package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * 根据在线状态读取湿度并对结果进行阈值换算
 */
internal suspend fun FlowCollector<Pair<Boolean, Float?>>.emitHumidityForStatus(
    status: DeviceStatusManager.OnlineStatus,
    protocol: BaseProtocol,
    source: NonTrvRoomDataSource,
) {
    // 没获取到湿度数据源时依然返回开启，但不带值
    emitAll(
        (protocol as SensorHumidityFunction).getCurrentHumidity(status, source.room.temperatureSourceDeviceId)
            ?.let { raw ->
                HumidityRatioFlow(raw, protocol)
                    .distinctUntilChanged() // 湿度相同不重复触发
                    .let { ratio -> HumidityPairFlow(ratio) }
            }
            ?: flowOf(true to null)
    )
}
