package com.galrenex.thermostatsystem.manager

import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.common.model.ThermostatRoomType

/**
 * 组合房间类型与运行时状态
 */
internal suspend fun ThermostatSystemConfigSyncManager.pairRoomTypeWithStatus(roomType: ThermostatRoomType?, runTimeStatus: ThermostatRoomRuntimeStatus) =
    Pair(roomType, runTimeStatus)
