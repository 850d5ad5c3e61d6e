/*
 * Passes a system action unchanged to handleSystemAction and suspends until it returns.
 */
package com.galrenex.thermostatsystem.manager

/** 处理系统动作（观察侧调用，转交 ThermostatSystemConfigSyncManager.handleSystemAction） */
internal suspend fun ThermostatSystemConfigSyncManager.handleObservedSystemAction(action: SystemAction) {
    this.handleSystemAction(action)
}
