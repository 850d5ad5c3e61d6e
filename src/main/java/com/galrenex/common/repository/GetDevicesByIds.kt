/*
 * Loads devices for a list of ids in one batch through deviceDao, logging the request and turning
 * any exception into an empty list.
 */
package com.galrenex.common.repository

import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity

internal suspend fun DeviceRepository.getDevicesByIdsInIo(deviceIds: List<String>): List<DeviceEntity> {
    try {
        // An empty list returns early and skips the DAO call.
        if (deviceIds.isEmpty()) {
            Log.d("DeviceRepository", "设备ID列表为空，返回空列表")
            return emptyList()
        }
        Log.d("DeviceRepository", "批量查询设备: $deviceIds")
        return deviceDao.getDevicesByIds(deviceIds)
    } catch (e: Exception) {
        Log.e("DeviceRepository", "批量查询设备失败", e)
        return emptyList()
    }
}
