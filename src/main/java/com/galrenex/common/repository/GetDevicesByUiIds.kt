/*
 * Loads devices for a list of integer UI ids in one batch through deviceDao, logging the request
 * and turning any exception into an empty list.
 */
package com.galrenex.common.repository

import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity

internal suspend fun DeviceRepository.getDevicesByUiIdsInIo(uiIds: List<Int>): List<DeviceEntity> {
    try {
        // Empty input returns early without a query.
        if (uiIds.isEmpty()) {
            Log.d("DeviceRepository", "UiId 列表为空，返回空列表")
            return emptyList()
        }
        Log.d("DeviceRepository", "批量查询设备 uiIds: $uiIds")
        return deviceDao.getDevicesByUiIds(uiIds)
    } catch (e: Exception) {
        Log.e("DeviceRepository", "批量查询设备失败", e)
        return emptyList()
    }
}
