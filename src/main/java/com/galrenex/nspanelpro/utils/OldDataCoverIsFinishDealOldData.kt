package com.galrenex.nspanelpro.utils

import com.galrenex.common.setting_config.SecureConfigManager

/**
 * MARK:是否完成了老数据记录
 */
private suspend inline fun OldDataCover.isFinishDealOldData(): Boolean {
    // Returns the flag that setFinishDealOldData writes.
    return SecureConfigManager.getBoolean(FINISH_DEAL_OLD_DATA)
}
