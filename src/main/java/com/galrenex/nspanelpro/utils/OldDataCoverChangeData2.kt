/*
 * Logs a legacy key and value, then saves the already-mapped storage pair through saveToPrefs type
 * parsing.
 */
package com.galrenex.nspanelpro.utils

import com.galrenex.common.log.Logger

/**
 * MARK: 记录老数据
 */
private suspend fun OldDataCover.changeData2(
    key: String,
    value: String,
    storagePair: Pair<String, String>
) {
    Logger.d(TAG, "记录旧数据key:$key value:$value")
    saveToPrefs(storagePair.first, storagePair.second)
}
