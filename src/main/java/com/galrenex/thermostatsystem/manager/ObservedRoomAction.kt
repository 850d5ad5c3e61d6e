/*
 * Gives observer-side code an entry point that passes a room action straight to handleRoomAction.
 */
package com.galrenex.thermostatsystem.manager

/** 处理房间动作（观察侧调用，转交 ThermostatSystemConfigSyncManager.handleRoomAction） */
internal suspend fun ThermostatSystemConfigSyncManager.handleObservedRoomAction(action: RoomAction) {
    this.handleRoomAction(action)
}
