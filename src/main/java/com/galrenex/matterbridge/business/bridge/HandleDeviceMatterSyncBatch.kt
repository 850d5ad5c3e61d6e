package com.galrenex.matterbridge.business.bridge

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * 批量处理设备同步到 Matter.
 *
 * @param deviceIds 设备 ID.
 * @param isSyncMatter 是否同步到 Matter.
 * @return 是否全部处理成功.
 */
internal suspend fun CoroutineScope.handleDeviceMatterSyncBatch(
    deviceIds: List<String>,
    isSyncMatter: Boolean
): Boolean {
    // 使用 Semaphore 控制并发
    val semaphore = Semaphore(5)
    // awaitAll rethrows the first child failure; an empty list yields true.
    return deviceIds.map { deviceId ->
        async(Dispatchers.IO) {
            // At most five syncs run concurrently.
            semaphore.withPermit { MatterBridgeDeviceManager.handleDeviceMatterSync(deviceId, isSyncMatter) }
        }
    }.awaitAll().all { it }
}
