/*
 * Stamps each device through withCreatedAt, inserts the batch through the DAO, then refreshes the
 * in-memory cache under each deviceId.
 */
package com.galrenex.common.repository

import com.galrenex.common.db.entity.DeviceEntity

// 为每个设备补上创建时间后写入数据库,并同步更新内存缓存
suspend fun DeviceRepository.saveDevicesWithCreatedAt(devices: List<DeviceEntity>) {
    val entities = devices.map { withCreatedAt(it) }

    deviceDao.insertDevices(entities)
    entities.forEach { deviceEntityCacheMap[it.deviceId] = it }
}
