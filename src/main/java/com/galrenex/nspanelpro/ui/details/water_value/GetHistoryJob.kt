/*
 * Suspend wrapper that hands off to the activity's getHistory, so it must be called from a
 * coroutine.
 */
package com.galrenex.nspanelpro.ui.details.water_value

/** 获取历史记录。 */
internal suspend fun SmartWaterValue7048Activity.getHistoryJob() {
    getHistory()
}
