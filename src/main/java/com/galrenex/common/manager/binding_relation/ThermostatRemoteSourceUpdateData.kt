package com.galrenex.common.manager.binding_relation

import com.galrenex.common.model.SourceHumitureData

/**
 * 温控器远程温湿度源的一次数据更新。
 *
 * @param deviceId 设备 deviceId
 * @param sourceHumitureData 温湿度源数据
 */
data class ThermostatRemoteSourceUpdateData(
    val deviceId: String,
    val sourceHumitureData: SourceHumitureData
)
