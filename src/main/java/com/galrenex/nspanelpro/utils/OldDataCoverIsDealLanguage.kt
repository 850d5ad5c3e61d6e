package com.galrenex.nspanelpro.utils

import com.galrenex.common.setting_config.SecureConfigManager

/**
 * Reads the same FINISH_DEAL_OLD_DATA flag as isFinishDealOldData.
 */
private suspend inline fun OldDataCover.isDealLanguage(): Boolean {
    return SecureConfigManager.getBoolean(FINISH_DEAL_OLD_DATA)
}
