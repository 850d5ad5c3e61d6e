package com.galrenex.nspanelpro.utils

import com.galrenex.common.setting_config.SecureConfigManager

/**
 * MARK:处理结束
 */
private suspend inline fun OldDataCover.setFinishDealOldData() {
    // Once set, isFinishDealOldData returns true from then on.
    SecureConfigManager.putBoolean(FINISH_DEAL_OLD_DATA, true)
}
