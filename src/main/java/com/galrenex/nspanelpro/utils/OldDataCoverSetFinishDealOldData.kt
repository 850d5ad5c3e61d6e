package com.galrenex.nspanelpro.utils

import com.galrenex.common.setting_config.SecureConfigManager

/**
 * MARK:处理结束
 */
internal suspend inline fun SecureConfigManager.finishCover() {
    // Once set, isCoverDealt returns true from then on.
    SecureConfigManager.putBoolean(FINISH_DEAL_OLD_DATA, true)
}
