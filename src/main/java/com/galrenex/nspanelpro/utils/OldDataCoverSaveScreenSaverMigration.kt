/*
 * Serializes an updated LocalDisplayInfo to JSON and stores the string in CommonDataRepository, as
 * the write step of the screen-saver migration.
 */
package com.galrenex.nspanelpro.utils

import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.setting_config.data.LocalDisplayInfo
import com.google.gson.Gson

//MARK:迁移屏保字段
private suspend inline fun OldDataCover.saveScreenSaverMigration(updatedDisplayInfo: LocalDisplayInfo) {
    val displayInfoJson = Gson().toJson(updatedDisplayInfo)
    CommonDataRepository.setLocalDisplayInfo(displayInfoJson)
}
