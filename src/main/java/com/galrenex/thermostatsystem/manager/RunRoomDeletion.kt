package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.ThermostatRoomEntity

/** 房间删除处理 */
internal suspend fun ThermostatSystemConfigSyncManager.runRoomDeletion(roomId: String, deletedRoom: ThermostatRoomEntity) = handleRoomDeletion(roomId, deletedRoom)
