package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.ThermostatSystemEntity

/** 系统删除处理 */
internal suspend fun ThermostatSystemConfigSyncManager.runSystemDeletion(systemId: String, deletedSystem: ThermostatSystemEntity) = handleSystemDeletion(systemId, deletedSystem)
