/*
 * Forwards each room config update unchanged to handleRoomConfigUpdate and suspends until that
 * handler returns.
 */
package com.galrenex.thermostatsystem.manager

/** 处理房间配置更新（观察侧调用，转交 ThermostatSystemConfigSyncManager.handleRoomConfigUpdate） */
internal suspend fun ThermostatSystemConfigSyncManager.handleObservedRoomConfigUpdate(update: RoomConfigUpdate) {
    this.handleRoomConfigUpdate(update)
}
