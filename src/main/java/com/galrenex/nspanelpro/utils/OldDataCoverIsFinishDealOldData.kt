package com.galrenex.nspanelpro.utils

import com.galrenex.common.setting_config.SecureConfigManager

/**
 * MARK:是否完成了老数据记录
 */
internal suspend inline fun SecureConfigManager.isCoverDealt(): Boolean {
    // Returns the flag that finishCover writes.
    return SecureConfigManager.getBoolean(FINISH_DEAL_OLD_DATA)
}
