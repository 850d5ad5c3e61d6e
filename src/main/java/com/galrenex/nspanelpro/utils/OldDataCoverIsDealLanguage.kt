package com.galrenex.nspanelpro.utils

import com.galrenex.common.setting_config.SecureConfigManager

/**
 * Reads the same FINISH_DEAL_OLD_DATA flag as isCoverDealt.
 */
internal suspend inline fun SecureConfigManager.isLanguageDealt(): Boolean {
    return SecureConfigManager.getBoolean(FINISH_DEAL_OLD_DATA)
}
