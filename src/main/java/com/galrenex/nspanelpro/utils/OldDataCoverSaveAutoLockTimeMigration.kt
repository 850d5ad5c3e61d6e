/*
 * Serializes display settings with Gson and stores the JSON string through CommonDataRepository,
 * as the write step of the auto-lock migration.
 */
package com.galrenex.nspanelpro.utils

import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.setting_config.data.LocalDisplayInfo
import com.google.gson.Gson

/**
 * MARK:自动锁屏时间
 */
private suspend fun OldDataCover.saveAutoLockTimeMigration(updatedDisplayInfo: LocalDisplayInfo) {
    val displayInfoJson = Gson().toJson(updatedDisplayInfo)
    CommonDataRepository.setLocalDisplayInfo(displayInfoJson)
}
